/*
 * Hosts the app's four main pages behind a bottom tab bar, and fills saved preferences with a
 * fallback location until real fixes arrive. It may ask for location permission, then starts
 * repeating location updates. Location, user profile, a parameter value and version data are
 * written to SharePrefUtil, and RefreshEvent posts on EventBus tell other screens to reload: 2
 * follows each saved location, 105 follows IM login, and -1 from the IM listener leads to the
 * login screen. IM login is started only from a successful user-info reply, because it uses that
 * reply for the IM profile. onDestroy stops the location client and removes the IM listener that
 * init added.
 */
package com.dorrivik.elderlyhealthservices.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.azhon.appupdate.manager.DownloadManager;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.ViewpagerAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.chat.Bingli1MessageHolder;
import com.dorrivik.elderlyhealthservices.chat.BingliMessageHolder;
import com.dorrivik.elderlyhealthservices.chat.DynamicsMessageHolder;
import com.dorrivik.elderlyhealthservices.chat.LocationMessageHolder;
import com.dorrivik.elderlyhealthservices.chat.MyConversationFragment;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMainBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeDynamicsFra;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeFra;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeMineFra;
import com.dorrivik.elderlyhealthservices.ui.login.LoginActivity;
import com.dorrivik.elderlyhealthservices.ui.msg.MyCaptureActivity;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomBingli1MessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomBingliMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomDynamicsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.LocationMessageBean;
import com.tencent.qcloud.tuikit.tuichat.classicui.ClassicUIService;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses two bindings: baseBinding for the shared status bar, title bar, scan icon and permission
 * notice, and binding for this layout's pager and tab bar.
 */
public class MainAcivity extends BaseActivity<ActivityMainBinding> {
    private static final int SECOND = 1000;
    /**
     * Page order here must match the tab entry order in initData, since the selected tab position
     * is passed straight to the pager as its index.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewpagerAdapter viewpagerAdapter;

    @Override
    protected ActivityMainBinding getBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The first page starts selected, so both bars start hidden, matching case 0 in the tab
        // listener.
        baseBinding.titleLayout.setVisibility(View.GONE);
        baseBinding.statusBar.setVisibility(View.GONE);
        viewpagerAdapter = new ViewpagerAdapter(mContext);
        binding.viewPager.setAdapter(viewpagerAdapter);
        // With swipes off, pages change only through the tab bar, so the bar visibility set in
        // onTabSelect stays in step with the page shown.
        binding.viewPager.setUserInputEnabled(false);
        viewpagerAdapter.addData(fragments);
        // An empty saved longitude means no fix has been saved yet; a fixed city, province and
        // coordinate pair is stored so screens reading these keys have values before any fix. The
        // first successful fix overwrites them.
        if (TextUtils.isEmpty(SharePrefUtil.getString("lng", ""))) {
            SharePrefUtil.saveString("city", "郑州市");
            SharePrefUtil.saveString("province", "河南省");
            SharePrefUtil.saveString("lat", "34.7803771");
            SharePrefUtil.saveString("lng", "113.6582208");
        }
        // The IM listener is added here, before getUserInfo starts the IM login, so a kick or an
        // expired signature after login is caught.
        initData();
        initImListener();
        // The prompt shows only when neither location permission is held and "isDenied" is not
        // "yes"; a denial sets that flag, so the prompt does not return later. When the permission
        // is held, or after a refusal, initLocation runs directly.
        if (!AndPermission.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                && !SharePrefUtil.getString("isDenied", "no").equals("yes")) {
            new NormalDialog(mContext, null, "根据您的位置信息为您推荐周边的生活服务？", "取消", "去申请", new ComentLister() {
                @Override
                public void comfir(Object dialog, String msg) {
                    // Type -100 with id "1" carries the notice text to subscribers; this
                    // activity's own handler acts only on -1.
                    RefreshEvent refreshEvent = new RefreshEvent(-100);
                    refreshEvent.id = "1";
                    refreshEvent.msg = "申请定位权限，获取位置信息";
                    EventBus.getDefault().post(refreshEvent);
                    // The rationale callback resumes at once, so the system prompt follows with no
                    // second explanation, and only a grant starts location updates.
                    AndPermission.with(mContext)
                            .runtime()
                            .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .rationale((context, permissions, executor) -> executor.execute())
                            .onGranted(permissions -> initLocation())
                            .onDenied(permissions -> {
                                SharePrefUtil.saveString("isDenied", "yes");
                                if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                    SharePrefUtil.saveString("isDenied", "yes");
                                }
                            })
                            .start();
                }
            }).show();
        } else {
            initLocation();
        }
        // These three requests start right away and do not wait for the permission dialog's
        // outcome.
        getUserInfo();
        getParam();
        versionUpdate();
    }

    /**
     * Builds four tab entries, each with a title and selected and unselected icons, and the four
     * pages in the same order, so index 2 is the conversation page and index 3 is HomeMineFra.
     */
    private void initData() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.home_1;
            }

            @Override
            public String getTabTitle() {
                return "首页";
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.home_un1;
            }
        });
        tabEntities.add(new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.home_2;
            }

            @Override
            public String getTabTitle() {
                return "动态";
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.home_un2;
            }
        });
        tabEntities.add(new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.home_3;
            }

            @Override
            public String getTabTitle() {
                return "消息";
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.home_un3;
            }
        });

        tabEntities.add(new CustomTabEntity() {
            @Override
            public int getTabSelectedIcon() {
                return R.mipmap.home_5;
            }

            @Override
            public String getTabTitle() {
                return "我的";
            }

            @Override
            public int getTabUnselectedIcon() {
                return R.mipmap.home_un5;
            }
        });
        fragments.add(new HomeFra());
        fragments.add(new HomeDynamicsFra());
        fragments.add(new MyConversationFragment());
        fragments.add(new HomeMineFra());
        // An offscreen limit equal to the page count keeps every page alive once created, so
        // switching tabs does not rebuild them.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        viewpagerAdapter.addData(fragments);
        binding.comTab.setTabData(tabEntities);
    }

    /**
     * Kept in a field so onDestroy removes the same instance that was added.
     */
    private V2TIMSDKListener listener;

    /**
     * Both a kick caused by a login elsewhere and an expired user signature show a toast and post
     * RefreshEvent(-1), which onMessageEvent turns into a move to the login screen.
     */
    private void initImListener() {
        listener = new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                ToastUtil.toastForShort("您已经在其他端登录了当前帐号，请重新登录");
                EventBus.getDefault().post(new RefreshEvent(-1));
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                ToastUtil.toastForShort("登录票据已经过期，请重新登录");
                EventBus.getDefault().post(new RefreshEvent(-1));
            }
        };
        V2TIMManager.getInstance().addIMSDKListener(listener);
    }

    @Override
    public void initListener() {
        // The scan icon is shown only on tab 2. With camera permission held, it opens the scanner
        // directly; otherwise a dialog explains the use, and on confirm a notice appears while the
        // system request runs with request code 1000.
        baseBinding.rightIcon.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(mContext, MyCaptureActivity.class));
            } else {
                new NormalDialog(mContext, "示例应用申请相机权限用于扫一扫。", "", "取消", "确定", new ComentLister() {
                    @Override
                    public void comfir(Object dialog, String msg) {
                        baseBinding.tvQuanxian.setText("示例应用申请相机权限用于扫一扫。");
                        baseBinding.tvQuanxian.setVisibility(View.VISIBLE);
                        // The delayed task hides the notice five seconds later, whether or not the
                        // system permission dialog is still open.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                baseBinding.tvQuanxian.setVisibility(View.GONE);
                            }
                        }, 5000);
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 1000);
                    }
                }).show();
            }
        });
        binding.comTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passing false skips the scroll animation. The switch then sets the shared bars
                // per tab: 2 shows both with the scan icon and messages title, 0 and 3 hide both,
                // and 1 keeps only the status bar.
                binding.viewPager.setCurrentItem(position, false);
                switch (position) {
                    case 2:
                        baseBinding.statusBar.setVisibility(View.VISIBLE);
                        baseBinding.titleLayout.setVisibility(View.VISIBLE);
                        baseBinding.rightIcon.setVisibility(View.VISIBLE);
                        baseBinding.title.setText("我的消息");
                        baseBinding.rightIcon.setImageResource(R.mipmap.ic_scan);
                        baseBinding.leftText.setVisibility(View.GONE);
                        break;
                    case 3:
                    case 0:
                        baseBinding.statusBar.setVisibility(View.GONE);
                        baseBinding.titleLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        baseBinding.statusBar.setVisibility(View.VISIBLE);
                        baseBinding.titleLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Sends an empty body. The reply fills the zfb fields, real name, VIP flag and share code in
     * preferences, then its nickname and head image go to the IM profile once login succeeds.
     */
    private void getUserInfo() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getUserInfo(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> result) {
                super.onResponse(result);
                SharePrefUtil.saveString("zfbName", result.result.zfbName);
                SharePrefUtil.saveString("zfbPhone", result.result.zfbPhone);
                SharePrefUtil.saveString("zfbZh", result.result.zfbZh);
                SharePrefUtil.saveString("realName", result.result.realName);
                // Stored as a boolean that is true only when the server sends the string "1".
                SharePrefUtil.saveBoolean("isVip", TextUtils.equals("1", result.result.isVip));
                SharePrefUtil.saveString("shareCode", result.result.shareCode);
                // 登录（设置用户 ID，用户签名）
                TUILogin.login(mContext, Const.SDKAppID, SharePrefUtil.getString("uid", ""), SharePrefUtil.getString("userSig", ""), new TUICallback() {
                    // The user ID and signature passed to login come from preferences saved before
                    // this screen. On success, the four custom message beans are mapped to the
                    // holders that draw them. RefreshEvent(105) is posted last, after those types
                    // and the profile request are in place.
                    @Override
                    public void onSuccess() {
                        //定位消息
                        ClassicUIService.addMessageType(LocationMessageBean.class, LocationMessageHolder.class);
                        ClassicUIService.addMessageType(CustomBingliMessageBean.class, BingliMessageHolder.class);
                        ClassicUIService.addMessageType(CustomBingli1MessageBean.class, Bingli1MessageHolder.class);
                        ClassicUIService.addMessageType(CustomDynamicsMessageBean.class, DynamicsMessageHolder.class);
                        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                        v2TIMUserFullInfo.setNickname(result.result.nickname);
                        v2TIMUserFullInfo.setFaceUrl(result.result.headImg);
                        // A null callback means the outcome of the profile update is ignored.
                        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, null);
                        EventBus.getDefault().post(new RefreshEvent(105));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtil.toastForShort(errorMessage);
                        Log.e("TAD", "errorCode:" + errorCode + " errorMessage:" + errorMessage);
                    }
                });

            }
        });
    }

    @Override
    protected void getList() {

    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        // Every call that fails for want of a login posts -1: only the first opens the login screen,
        // and this screen closes with the task it clears.
        if (event.type == -1 && !isFinishing()) {
            // The token is cleared before the login screen starts in a new, cleared task. The IM
            // logout runs afterwards with empty callbacks, so its outcome does not hold up the
            // switch.
            SharePrefUtil.saveString("token", null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            TUILogin.logout(new TUICallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * A fix with a non-zero error code changes nothing, so the defaults or the last fix stay. A
     * good fix saves lat and lng first. If it carries an adcode, the city, province, district and
     * a "city · POI" address come straight from it. If not, a reverse geocode within 10 m fills
     * these from its result, using the building when there is one and the district when there
     * isn't. Either path ends with RefreshEvent(2). For example, city X, district Y and an empty
     * building give the address "X · Y".
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    SharePrefUtil.saveString("lat", amapLocation.getLatitude() + "");
                    SharePrefUtil.saveString("lng", amapLocation.getLongitude() + "");
                    if (TextUtils.isEmpty(amapLocation.getAdCode())) {
                        LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                        // geocoderSearch is created in initLocation before updates start, so it is
                        // set by the time any fix arrives.
                        geocoderSearch.getFromLocationAsyn(query);
                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                                // A failed reverse geocode leaves city, province, district and
                                // address as they were, even though lat and lng were already
                                // updated, and no refresh event is posted.
                                if (resultCode != AMapException.CODE_AMAP_SUCCESS) return;
                                SharePrefUtil.saveString("city", regeocodeResult.getRegeocodeAddress().getCity());
                                SharePrefUtil.saveString("province", regeocodeResult.getRegeocodeAddress().getProvince());
                                SharePrefUtil.saveString("district", regeocodeResult.getRegeocodeAddress().getDistrict());
                                if (TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getBuilding()))
                                    SharePrefUtil.saveString("address", regeocodeResult.getRegeocodeAddress().getCity() + " · " + regeocodeResult.getRegeocodeAddress().getDistrict());
                                else {
                                    SharePrefUtil.saveString("address", regeocodeResult.getRegeocodeAddress().getCity() + " · " + regeocodeResult.getRegeocodeAddress().getBuilding());
                                }
                                EventBus.getDefault().post(new RefreshEvent(2));
                                Log.e("onLocationChanged", regeocodeResult.getRegeocodeAddress().getProvince() + regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getBuilding());
                            }

                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                            }
                        });

                    } else {
                        SharePrefUtil.saveString("city", amapLocation.getCity());
                        SharePrefUtil.saveString("province", amapLocation.getProvince());
                        SharePrefUtil.saveString("district", amapLocation.getDistrict());
                        SharePrefUtil.saveString("address", amapLocation.getCity() + " · " + amapLocation.getPoiName());
                        EventBus.getDefault().post(new RefreshEvent(2));
                        Log.e("onLocationChanged", amapLocation.getCity() + amapLocation.getPoiName());
                    }
                }
            }
        }
    };
    //声明AMapLocationClient类对象
    AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    AMapLocationClientOption mLocationOption = null;
    /**
     * Created together with the location client in initLocation and used only from the location
     * listener.
     */
    GeocodeSearch geocoderSearch = null;


    /**
     * The options ask for a fix every 300000 ms (one every five minutes), each network request
     * waiting up to 30000 ms (30 s), in high-accuracy mode with address data. Any exception while
     * building the client or the search object is printed and swallowed, which leaves location off
     * and the saved values unchanged.
     */
    private void initLocation() {
        try {
            //初始化client
            mLocationClient = new AMapLocationClient(this);
            // Built before startLocation, so a first fix without an adcode can already be reverse
            // geocoded.
            geocoderSearch = new GeocodeSearch(this);
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            // 定位的超时时间
            mLocationOption.setHttpTimeOut(30000);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(300000);
            // 设置是否返回地址信息
            mLocationOption.setNeedAddress(true);


            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 设置定位监听
            mLocationClient.setLocationListener(mLocationListener);
            // 启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The repeating location and the IM listener end with this screen.
        if (mLocationClient != null)
            mLocationClient.onDestroy();
        V2TIMManager.getInstance().removeIMSDKListener(listener);
    }

    /**
     * Uptime in milliseconds of the last press that showed the exit hint; 0 until the first press.
     */
    private long backPressTime = 0;//双击返回键退出软件时用到，比对时间的

    @Override
    public void onBackPressed() {
        //双击退出软件
        long curTime = SystemClock.uptimeMillis();
        // Uptime is used, so wall-clock changes do not affect the gap. For example, a press at
        // 10000 ms stores 10000 and shows the hint; a press at 11500 gives a gap of 1500, not over
        // 2000, so finish runs; a press at 12500 instead gives a gap of 2500, which stores the new
        // time and shows the hint again.
        if (curTime - backPressTime > 2000)//这里比对我设的总时间是2秒
        {
            backPressTime = curTime;
            ToastUtil.toastForShort("再按一次退出程序");
        } else//2秒内再次按下则退出
        {
            finish();
        }
    }

    //获取参数表
    private void getParam() {
        // Asks for parameter id "1" and stores the reply's value field under "kefu"; the reply's
        // result field is not read.
        Map<String, Object> param = new HashMap<>();
        param.put("id", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(param)), new SpotsCallBack<String>() {
            @Override
            public void onResponse(ResultBean<String> result) {
                super.onResponse(result);
                SharePrefUtil.saveString("kefu", result.value);
            }
        });
    }

    /**
     * Asks for category "1" version data and hands it to the download manager.
     */
    private void versionUpdate() {
        Map<String, Object> param = new HashMap<>();
        param.put("cate", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().versionUpdate(ObservableUtil.getRequestBody(param)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> result) {
                super.onResponse(result);
                // Only a non-empty, digits-only version is parsed, so parseInt never sees letters
                // or dots. For example, "25" becomes version code 25, while "2.5" skips the update
                // entirely. A type of "1" marks the upgrade as forced.
                if (!TextUtils.isEmpty(result.result.version) && TextUtils.isDigitsOnly(result.result.version)) {
                    DownloadManager manager = new DownloadManager.Builder(mContext)
                            .apkDescription(result.result.content)
                            .apkName("appupdate.apk")
                            .apkUrl(result.result.url)
                            .smallIcon(R.mipmap.ic_launcher)
                            .apkVersionCode(Integer.parseInt(result.result.version))
                            .forcedUpgrade(TextUtils.equals("1", result.result.type))//是否强制更新
                            .showNewerToast(false) //是否提示最新版本的toast
                            .build();
                    // Starts the library's update flow with the options above, including the
                    // setting that turns off its toast for when no newer version exists.
                    manager.download();
                }
            }
        });
    }

}
