/*
 * Check-in screen for an activity whose record arrives as the "bean" extra. It starts a location
 * client, asking for location permission first if it is not held, and each location fix is
 * compared by straight-line distance with the activity's coordinates and its qianNUm radius. A fix
 * inside the radius writes the exact text "你已在打卡范围内" and reveals ll, and both click handlers test
 * for that string. Type 1 opens a QR scanner at once. A scanned id that differs from the bean's id
 * can, after confirmation, refetch the activity and replace the bean. Type 2 shows a submit button
 * that opens a code dialog.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySignOneBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.CheckCodeDialog;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class SignOneActivity extends BaseActivity<ActivitySignOneBinding> {
    /**
     * Static, so it outlives this instance. It is set from the intent in init and replaced by the
     * getList response, and read by the location listener, the scan callback and both click
     * handlers.
     */
    private static ListBean listBean;
    /**
     * Holds the scanned QR content, and is only set after the user confirms a mismatching scan;
     * getList sends it as the activity key.
     */
    private String id;
    /**
     * Comes from the "type" extra with a default of 1: 1 launches the scanner, 2 shows the submit
     * button, and any other value does neither.
     */
    private int type;

    @Override
    protected ActivitySignOneBinding getBinding() {
        return ActivitySignOneBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("打卡认证");
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type", 1);
        // Location starts at once only when both permissions are already granted; otherwise it
        // starts only in the onGranted callback, so a refused or cancelled request leaves the
        // status text unchanged.
        if (AndPermission.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            initLocation();
        } else {
            new NormalDialog(mContext, null, "是否申请位置权限进行定位？", "取消", "去申请", new ComentLister() {
                @Override
                public void comfir(Object obj, String type) {
                    RefreshEvent event = new RefreshEvent(-100);
                    event.id = "1";
                    event.msg = "申请定位权限，获取位置信息";
                    AndPermission.with(mContext).runtime().permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).
                            onGranted(data -> {
                                initLocation();
                            }).start();
                }
            }).show();
        }
        // The scanner is launched from init and runs alongside location, so the scan result may
        // arrive before or after the first fix.
        if (type == 1) {
            // Launch
            ScanOptions options = new ScanOptions();
            options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
            options.setPrompt("扫描活动二维码进行签到");
            options.setCameraId(0);  // Use a specific camera of the device
            options.setBeepEnabled(true);
            options.setBarcodeImageEnabled(false);
            barcodeLauncher.launch(options);
        } else if (type == 2) {
            binding.btnSubmit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            // Matches the exact string the location listener writes when in range; changing the
            // wording in one place without the other disables this button.
            if (TextUtils.equals(binding.text.getText().toString(), "你已在打卡范围内")) {
                new CheckCodeDialog(mContext, listBean.heCode).show();

            }
        });
        // ll only becomes visible from an in-range fix, and the text check repeats that condition
        // at click time.
        binding.ll.setOnClickListener(v -> {
            if (TextUtils.equals(binding.text.getText().toString(), "你已在打卡范围内")) {
                Intent intent = new Intent(mContext, SignTwoActivity.class);
                intent.putExtra("bean", listBean);
                startActivity(intent);
                // Finishing removes this screen, so going back from the second step does not
                // return here.
                finish();
            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        // The key is sent spelled "avtivityId", and id is the scanned content.
        map.put("avtivityId", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getActivityInfoById(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<ListBean>(mContext) {
                    @Override
                    public void onResponse(ResultBean<ListBean> resultBean) {
                        super.onResponse(resultBean);
                        // Replacing the static bean means the location listener measures from the
                        // scanned activity's coordinates, and the submit dialog uses its heCode.
                        listBean = resultBean.result;
                    }
                }
        );
    }


    /**
     * Registered in a field initializer because an activity result launcher has to be registered
     * before the activity reaches the started state; init later calls launch on it.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                // Null contents means the scan was cancelled.
                if (result.getContents() == null) {
                    ToastUtil.toastForShort("Cancelled");
                } else {
                    ToastUtil.toastForShort("Scanned: " + result.getContents());
                    // A dialog appears only when the scanned text differs from the current bean's
                    // id; a match just shows the toast and keeps the bean.
                    if (!TextUtils.equals(listBean.id, result.getContents())) {
                        new NormalDialog(mContext, "两次活动不一致，确定参加此活动吗？", "", "取消", "确定", new ComentLister() {
                            @Override
                            public void comfir(Object obj, String type) {
                                id = result.getContents();
                                getList();
                            }
                        }).show();
                    }

                }
            });


    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // A non-zero error code is ignored silently, so a failed fix leaves the previous
                // status text in place.
                if (aMapLocation.getErrorCode() == 0) {
                    // The activity's coordinates are stored as strings and parsed on every
                    // callback; calculateLineDistance gives the straight-line distance in metres.
                    LatLng latLng1 = new LatLng(Double.parseDouble(listBean.lat), Double.parseDouble(listBean.lng));
                    LatLng latLng2 = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
                    Log.e("TAD", listBean.qianNUm + "distance:" + distance);
                    Log.e("TAD", listBean.lat + "," + listBean.lng);
                    Log.e("TAD", aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                    // The radius is truncated to an int before a strict comparison. For example,
                    // qianNUm "500.7" becomes 500, so a distance of 320.5 is in range, while
                    // exactly 500.0 is not.
                    if (new BigDecimal(listBean.qianNUm).intValue() > distance) {
                        binding.text.setText("你已在打卡范围内");
                        binding.ll.setVisibility(View.VISIBLE);
                    } else {
                        // This branch does not hide ll again, but its click handler rechecks the
                        // text, so a stale ll does nothing.
                        binding.text.setText("您不在打卡范围，请您尽快前往");
                    }
                }

            }
        }
    };
    //声明AMapLocationClient类对象
    AMapLocationClient mLocationClient = null;

    //声明mLocationOption对象
    AMapLocationClientOption mLocationOption = null;

    GeocodeSearch geocoderSearch = null;


    /**
     * Builds and configures the client, attaches mLocationListener, then starts locating. Any
     * exception is only printed, leaving mLocationClient as whatever was assigned before the
     * throw.
     */
    private void initLocation() {
        try {
            // 初始化定位
            mLocationClient = new AMapLocationClient(this);
            geocoderSearch = new GeocodeSearch(this);
            // 初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            // 设置网络请求超时时间
            mLocationOption.setHttpTimeOut(30000);

            // 设置是否返回地址信息
            mLocationOption.setNeedAddress(true);

            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // 给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);

            // 设置定位监听
            mLocationClient.setLocationListener(mLocationListener);
            // 开始定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping and destroying the client ends listener callbacks once the screen is gone; the null
     * check covers the case where permission was never granted or construction threw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }
}
