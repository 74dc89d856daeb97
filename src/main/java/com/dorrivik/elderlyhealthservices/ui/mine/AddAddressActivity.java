/*
 * Creates a new address, or edits and deletes an existing one when a ListBean arrives in the
 * Intent, for one of two address lists chosen by the type extra. Coordinates and province, city
 * and region come only from the bean or from LocationActivity, which is opened once both location
 * permissions are held; its result fills the fields that submit requires. Submit validates the
 * form and posts it to the save endpoint for the type. Delete calls the type's delete endpoint. On
 * success, both post RefreshEvent(100) on EventBus and finish the screen.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.luck.picture.lib.permissions.PermissionUtil;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.SelectAddressBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityAddAddressBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddAddressActivity extends BaseActivity<ActivityAddAddressBinding> {
    /**
     * Set from the edited bean or from the location result; lat also serves as the "location
     * chosen" check at submit.
     */
    private String lng;
    private String lat;

    /**
     * These region parts are shown joined with spaces in text4 and sent as separate fields on
     * save.
     */
    private String sprovince;
    private String scity;
    private String sregion;
    /**
     * Defaults to -1 when the extra is missing; any value other than 1 or 2 makes both save and
     * delete send nothing.
     */
    private int type;//1产品地址 2配送人地址
    private ListBean bean;

    @Override
    protected ActivityAddAddressBinding getBinding() {
        return ActivityAddAddressBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // A non-null bean switches the screen to edit mode and shows the delete link.
        bean = (ListBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type", -1);//1产品地址 2配送人地址

        if (bean != null) {
            baseBinding.title.setText("编辑地址");
            binding.delete.setVisibility(View.VISIBLE);
            binding.delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            lng = bean.lng;
            lat = bean.lat;

            sprovince = bean.sprovince;
            scity = bean.scity;
            sregion = bean.sregion;

            binding.text1.setText(bean.name);
            binding.text2.setText(bean.phone);
            binding.text4.setText(sprovince + " " + scity + " " + sregion);
            binding.text5.setText(bean.saddress);
            // Only the string "1" counts as default, matching the "1"/"0" value written on save.
            binding.checkbox.setChecked(TextUtils.equals("1", bean.isDefault));
        } else {
            baseBinding.title.setText("新增地址");
        }
        // For type 2 the name field gets a different label and hint, and that hint also becomes
        // the empty-name toast on submit.
        if (type == 2) {
            binding.text.setText("联系人");
            binding.text1.setHint("请填写联系人");
        }
    }

    @Override
    public void initListener() {

        binding.text4.setOnClickListener(view -> {
            // If coarse and fine location are both already granted, the picker opens directly;
            // otherwise a dialog asks first.
            if (PermissionUtil.hasPermissions(mContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Intent intent = new Intent(mContext, LocationActivity.class);
                startActivityForResult(intent, 0);
            } else {
                NormalDialog dialog = new NormalDialog(mContext, null, "是否申请位置权限获取位置信息？", "取消", "去申请", new ComentLister() {
                    @Override
                    public void comfir(Object data, String passWord) {
                        RefreshEvent refreshEvent = new RefreshEvent(-100);
                        refreshEvent.id = "1";
                        refreshEvent.msg = "申请定位权限，获取位置信息";
                        // Requests both permissions at runtime through AndPermission and opens the
                        // picker only from onGranted. The picker is started with request code 0,
                        // which onActivityResult matches.
                        AndPermission.with(mContext).runtime()
                                .permission(
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                )
                                .onGranted(permissions -> {
                                    Intent intent = new Intent(mContext, LocationActivity.class);
                                    startActivityForResult(intent, 0);
                                }).start();
                    }
                });
                dialog.show();
            }
        });
        binding.delete.setOnClickListener(v -> {
            // The link is shown only in edit mode, and this guard also keeps a click without a
            // bean from reaching bean.id.
            if (bean == null) return;

            NormalDialog dialog = new NormalDialog(mContext, "是否删除", null, "取消", "确定", new ComentLister() {
                @Override
                public void comfir(Object data, String passWord) {
                    Map<String, Object> map = new HashMap<>();
                    // The record is sent as "addId"; the type picks the endpoint, and any other
                    // type sends nothing after confirmation.
                    map.put("addId", bean.id);
                    if (type == 1) {
                        ObservableUtil.addObservable(RetrofitClient.getApiService().delProductAddressById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                            @Override
                            public void onResponse(ResultBean<String> result) {
                                // super.onResponse runs first, so the callback's shared handling
                                // happens before the refresh event is posted and the screen
                                // closes.
                                super.onResponse(result);

                                EventBus.getDefault().post(new RefreshEvent(100));
                                finish();
                            }
                        });
                    } else if (type == 2) {
                        ObservableUtil.addObservable(RetrofitClient.getApiService().delCustPeiAddressById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                            @Override
                            public void onResponse(ResultBean<String> result) {
                                super.onResponse(result);

                                EventBus.getDefault().post(new RefreshEvent(100));
                                finish();
                            }
                        });
                    }
                }
            });
            dialog.show();
        });
        binding.btnSubmit.setOnClickListener(view -> {
            // Checks run in this order: a chosen location (lat set), a name, a non-empty phone,
            // then a phone that ActivityUtil.isMobile accepts. The first failure shows a toast and
            // stops the submit.
            if (TextUtils.isEmpty(lat)) {
                ToastUtil.toastForShort("请选择地址");
                return;
            }
            if (TextUtils.isEmpty(binding.text1.getText())) {
                // The toast reuses the field's hint, so its wording follows the type 2 change.
                ToastUtil.toastForShort(binding.text1.getHint().toString());
                return;
            }
            if (TextUtils.isEmpty(binding.text2.getText())) {
                ToastUtil.toastForShort("请填写联系电话");
                return;
            }
            if (!ActivityUtil.isMobile(binding.text2.getText().toString())) {
                ToastUtil.toastForShort("请填写正确联系电话");
                return;
            }

            // Text fields are sent as typed, while region parts and coordinates come from the bean
            // or the last location result.
            Map<String, Object> map = new HashMap<>();

            map.put("name", binding.text1.getText().toString());
            map.put("phone", binding.text2.getText().toString());
            map.put("saddress", binding.text5.getText().toString());
            map.put("sprovince", sprovince);
            map.put("scity", scity);
            map.put("sregion", sregion);
            map.put("lng", lng);
            map.put("lat", lat);
            map.put("isDefault", binding.checkbox.isChecked() ? "1" : "0");
            // The id is added only when editing, so a new address is sent without one.
            if (bean != null) {
                map.put("id", bean.id);
            }
            if (type == 1) {
                ObservableUtil.addObservable(RetrofitClient.getApiService().saveProductAddress(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                    @Override
                    public void onResponse(ResultBean<String> result) {
                        super.onResponse(result);

                        EventBus.getDefault().post(new RefreshEvent(100));
                        finish();
                    }
                });
            } else if (type == 2) {
                ObservableUtil.addObservable(RetrofitClient.getApiService().saveCustPeiAddress(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                    @Override
                    public void onResponse(ResultBean<String> result) {
                        super.onResponse(result);

                        EventBus.getDefault().post(new RefreshEvent(100));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void getList() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the picker must
        // finish with exactly 1, and in that case the result Intent must carry an "address" extra.
        if (requestCode == 0 && resultCode == 1) {
            SelectAddressBean selectAddressBean = (SelectAddressBean) data.getSerializableExtra("address");
            lng = selectAddressBean.lng;
            lat = selectAddressBean.lat;
            // The picker's province, city and area map onto the s-prefixed fields, and its address
            // text replaces whatever detail text5 held.
            sprovince = selectAddressBean.province;
            scity = selectAddressBean.city;
            sregion = selectAddressBean.area;
            binding.text4.setText(sprovince + " " + scity + " " + sregion);
            binding.text5.setText(selectAddressBean.address);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 112 opens the picker, again with request code 0; grantResults is not
        // examined here.
        if (requestCode == 112) {
            Intent intent = new Intent(mContext, LocationActivity.class);
            startActivityForResult(intent, 0);
        }
    }
}
