package com.dorrivik.elderlyhealthservices.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.chat.*;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeBinding;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeDynamicsItemBinding;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.ui.MainAcivity;
import com.dorrivik.elderlyhealthservices.ui.WebActivity;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeDynamicsItemFra;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeFra;
import com.dorrivik.elderlyhealthservices.ui.login.LoginActivity;
import com.dorrivik.elderlyhealthservices.ui.main.*;
import com.dorrivik.elderlyhealthservices.ui.mine.MyHuoDongActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyJuanActivity;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.message.*;
import com.tencent.qcloud.tuikit.tuichat.classicui.ClassicUIService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

public class HomeTest extends TestBase {

    private MainAcivity start() {
        return Robolectric.buildActivity(MainAcivity.class).setup().get();
    }

    private static <F> F frag(FragmentManager fm, Class<F> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            F child = frag(f.getChildFragmentManager(), c);
            if (child != null) return child;
        }
        return null;
    }

    private void tab(MainAcivity m, int i) {
        click(((ViewGroup) m.binding.comTab.getChildAt(0)).getChildAt(i));
    }

    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static View rowWith(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) if (allText(g.getChildAt(i)).contains(text)) return g.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private JsonObject db() throws Exception {
        return (JsonObject) field(server, "db");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static long dialogsWith(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && allText(d.getWindow().getDecorView()).contains(text)).count();
    }

    private static AMapLocation fix(String province, String city) {
        AMapLocation l = new AMapLocation("gps");
        l.setErrorCode(0);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        l.setAdCode("110105");
        l.setProvince(province);
        l.setCity(city);
        l.setPoiName("朝阳公园");
        return l;
    }

    @Test
    public void mainSavesDefaultsUserKefuLogsInImDownloadsAndSwitchesTabs() throws Exception {
        ((Map<?, ?>) field(new ClassicUIService(), "messageTypes")).clear();
        TUILogin.logout(null);
        MainAcivity m = start();
        assertEquals("河南省 郑州市 113.6582208", SharePrefUtil.getString("province", "") + " " + SharePrefUtil.getString("city", "") + " " + SharePrefUtil.getString("lng", ""));
        waitFor(() -> ClassicUIService.getMessageViewHolderClass(CustomDynamicsMessageBean.class) != null
                && "400-800-1234".equals(SharePrefUtil.getString("kefu", "")));
        assertEquals("10001", TUILogin.getLoginUser());
        assertEquals("ZJG2024 张建国 true", SharePrefUtil.getString("shareCode", "") + " " + SharePrefUtil.getString("zfbName", "") + " " + SharePrefUtil.getBoolean("isVip", false));
        assertEquals(LocationMessageHolder.class, ClassicUIService.getMessageViewHolderClass(LocationMessageBean.class));
        assertEquals(BingliMessageHolder.class, ClassicUIService.getMessageViewHolderClass(CustomBingliMessageBean.class));
        assertEquals(Bingli1MessageHolder.class, ClassicUIService.getMessageViewHolderClass(CustomBingli1MessageBean.class));
        // seed version "2" is above the app's 1: the APK is fetched from the stub server
        File apk = new File(m.getExternalCacheDir() != null ? m.getExternalCacheDir() : m.getCacheDir(), "appupdate.apk");
        waitFor(apk::exists);
        waitFor(() -> "新版本已下载".equals(ShadowToast.getTextOfLatestToast()));

        tab(m, 2);
        assertEquals(2, m.binding.viewPager.getCurrentItem());
        assertEquals("我的消息", m.baseBinding.title.getText().toString());
        assertTrue(m.baseBinding.titleLayout.isShown() && m.baseBinding.rightIcon.isShown());
        waitFor(() -> allText(m.binding.viewPager).contains("李秀英")); // MyConversationFragment lists the IM contacts
        shot(m, "home_msg");
        tab(m, 1);
        assertEquals(1, m.binding.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE + " " + View.GONE, m.baseBinding.statusBar.getVisibility() + " " + m.baseBinding.titleLayout.getVisibility());
        tab(m, 3);
        assertEquals(View.GONE + " " + View.GONE, m.baseBinding.statusBar.getVisibility() + " " + m.baseBinding.titleLayout.getVisibility());
        tab(m, 0);
        assertEquals(0, m.binding.viewPager.getCurrentItem());
    }

    @Test
    public void locationDialogOnlyWithoutPermissionAndNotDenied() throws Exception {
        assertNotNull(field(start(), "mLocationClient"));
        deny(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainAcivity asked = start();
        assertEquals(1, dialogsWith("根据您的位置信息为您推荐周边的生活服务？"));
        assertNull(field(asked, "mLocationClient"));
        SharePrefUtil.saveString("isDenied", "yes");
        MainAcivity denied = start();
        assertEquals(1, dialogsWith("根据您的位置信息为您推荐周边的生活服务？"));
        assertNotNull(field(denied, "mLocationClient"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndLogoutOpensLogin() throws Exception {
        db().add("versions", new com.google.gson.JsonArray()); // no newer version: no download toast
        MainAcivity m = start();
        EventBus.getDefault().post(new RefreshEvent(-1));
        Intent li = next(m, LoginActivity.class);
        assertEquals("", SharePrefUtil.getString("token", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // uptime past 2 s, as on a device
        m.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());

        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, li).setup().get();
        l.binding.etPhone.setText("13800138000");
        l.binding.etPassword.setText("654321");
        click(l.binding.btnLogin);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(l).getNextStartedActivity());
        l.binding.etPassword.setText("123456");
        click(l.binding.btnLogin);
        waitFor(l::isFinishing);
        next(l, MainAcivity.class);
        assertEquals("10001 sig_10001", SharePrefUtil.getString("uid", "") + " " + SharePrefUtil.getString("userSig", ""));
        assertFalse(SharePrefUtil.getString("token", "").isEmpty());
    }

    @Test
    public void homeBannerNoticeGridServicesDoctorsAndLocatedCity() throws Exception {
        MainAcivity m = start();
        FraHomeBinding b = frag(m.getSupportFragmentManager(), HomeFra.class).binding;
        waitFor(() -> b.banner.getRealCount() == 3 && b.marqueeView.getChildCount() == 2 && b.recycler.getChildCount() == 8
                && b.recycler2.getChildCount() == 3 && b.recycler3.getChildCount() == 2);
        shot(m, "home");
        assertTrue(allText(b.recycler3).contains("王立华") && allText(b.recycler2).contains("上门基础护理"));
        Object[][] banners = {{WebActivity.class, "url", "http://127.0.0.1:8089/files/notice1.html"},
                {GoodsDetailActivity.class, "id", "p1"}, {MyServicesDetailActivity.class, "id", "s1"}};
        RecyclerView pages = (RecyclerView) b.banner.getViewPager2().getChildAt(0);
        for (int r = 0; r < 3; r++) {
            b.banner.setCurrentItem(r + 1, false);
            idle();
            for (int i = 0; i < pages.getChildCount(); i++)
                if (Integer.valueOf(r).equals(pages.getChildAt(i).getTag(com.youth.banner.R.id.banner_pos_key))) click(pages.getChildAt(i));
            assertEquals(banners[r][2], next(m, (Class<?>) banners[r][0]).getStringExtra((String) banners[r][1]));
        }
        click(b.marqueeView.getChildAt(1));
        assertEquals("http://127.0.0.1:8089/files/notice2.html", next(m, WebActivity.class).getStringExtra("url"));
        Object[][] grid = {{"居家服务", MyServicesActivity.class, 0}, {"服务咨询", DoctorZixunActivity.class, 0},
                {"商城/租赁", ShopMallActivity.class, 1}, {"就医绿通", YiyuanDetailActivity.class, 0},
                {"健康资讯", MyZixunActivity.class, 0}, {"活动资讯", MyHuoDongActivity.class, 2}, {"领券中心", MyJuanActivity.class, 1}};
        for (Object[] g : grid) {
            click(rowWith(b.recycler, (String) g[0]));
            assertEquals(g[2], next(m, (Class<?>) g[1]).getIntExtra("type", 0));
        }
        // a location fix from the AMap client: saved, shown, and the services reloaded for that city
        ((AMapLocationListener) field(m, "mLocationListener")).onLocationChanged(fix("北京市", "北京市"));
        waitFor(() -> b.recycler2.getChildCount() == 0);
        assertEquals("北京市 北京市", SharePrefUtil.getString("province", "") + " " + b.tvAddress.getText());
    }

    @Test
    public void gridHasSevenEntriesWithoutParam14AndPickedCityStays() throws Exception {
        for (com.google.gson.JsonElement p : db().getAsJsonArray("params")) if ("14".equals(p.getAsJsonObject().get("id").getAsString())) p.getAsJsonObject().addProperty("value", "0");
        MainAcivity m = start();
        FraHomeBinding b = frag(m.getSupportFragmentManager(), HomeFra.class).binding;
        waitFor(() -> b.recycler2.getChildCount() == 3);
        assertFalse(allText(b.recycler).contains("就医绿通"));
        assertEquals(7, b.recycler.getAdapter().getItemCount());
        click(b.tvAddress);
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout cols = (LinearLayout) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker provinces = (NumberPicker) ((ViewGroup) cols.getChildAt(1)).getChildAt(0);
        assertEquals(31, provinces.getDisplayedValues().length);
        provinces.setValue(8);
        click(rowWith((ViewGroup) cols.getChildAt(0), "确定"));
        assertEquals("上海市", b.tvAddress.getText().toString());
        SharePrefUtil.saveString("city", "郑州市");
        EventBus.getDefault().post(new RefreshEvent(2));
        idle();
        assertEquals("上海市", b.tvAddress.getText().toString());
    }

    @Test
    public void dynamicsTabsReloadAndZixunType2() throws Exception {
        MainAcivity m = start();
        tab(m, 1);
        waitFor(() -> frag(m.getSupportFragmentManager(), HomeDynamicsItemFra.class) != null);
        FraHomeDynamicsItemBinding b = frag(m.getSupportFragmentManager(), HomeDynamicsItemFra.class).binding;
        waitFor(() -> b.tab.getTabCount() == 3 && b.layout.recycler.getAdapter().getItemCount() == 10);
        assertEquals("疾病预防", b.tab.getTitleView(1).getText().toString());
        shot(m, "home_dynamics");
        click(((ViewGroup) b.tab.getChildAt(0)).getChildAt(1));
        waitFor(() -> b.layout.recycler.getAdapter().getItemCount() == 2);
        JsonObject extra = new JsonObject();
        extra.addProperty("id", "d99");
        extra.addProperty("cateId", "2");
        extra.addProperty("type", "1");
        extra.addProperty("title", "冬季防跌倒");
        db().getAsJsonArray("dongts").add(extra);
        EventBus.getDefault().post(new RefreshEvent(101));
        waitFor(() -> b.layout.recycler.getAdapter().getItemCount() == 3);
        waitFor(() -> allText(b.layout.recycler).contains("冬季防跌倒"));

        MyZixunActivity z = Robolectric.buildActivity(MyZixunActivity.class).setup().get();
        waitFor(() -> frag(z.getSupportFragmentManager(), HomeDynamicsItemFra.class) != null);
        RecyclerView zr = frag(z.getSupportFragmentManager(), HomeDynamicsItemFra.class).binding.layout.recycler;
        waitFor(() -> zr.getChildCount() == 1);
        assertEquals("健康资讯", z.baseBinding.title.getText().toString());
    }

    @Test
    public void dynamicsCardRendersTitleContentImageAndLabel() throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DynamicsMessageHolder h = new DynamicsMessageHolder(new LinearLayout(a));
        CustomDynamicsMessageBean bean = new CustomDynamicsMessageBean();
        bean.onProcessMessage("{\"dynamicsTitle\":\"居家服务\",\"dynamicsContent\":\"上门基础护理\",\"dynamicsImg\":\"http://127.0.0.1:8089/files/s1.png\",\"type\":\"3\"}");
        h.layoutViews(bean, 0);
        View v = h.itemView;
        assertEquals("居家服务|上门基础护理|APP内部服务分享", text(v, R.id.title) + "|" + text(v, R.id.text1) + "|" + text(v, R.id.text3));
        ImageView image = v.findViewById(R.id.image);
        Object placeholder = image.getDrawable();
        waitFor(() -> image.getDrawable() != placeholder && image.getDrawable() instanceof BitmapDrawable);
        String[] labels = {"APP内部动态分享", "APP内部资讯分享", "APP内部服务分享", "APP内部商品分享", "APP内部活动分享", "APP内部服务人员分享", "APP内部直通大医院分享"};
        for (int t = 1; t <= 7; t++) {
            bean.onProcessMessage("{\"dynamicsContent\":\"c\",\"type\":\"" + t + "\"}");
            h.layoutViews(bean, 0);
            assertEquals(labels[t - 1], text(v, R.id.text3));
        }
        assertEquals(View.GONE, v.findViewById(R.id.title).getVisibility());
        bean.onProcessMessage("{\"dynamicsTitle\":\"t\",\"dynamicsContent\":\"c\",\"type\":\"8\"}");
        h.layoutViews(bean, 0);
        assertEquals("t " + labels[6], text(v, R.id.title) + " " + text(v, R.id.text3));

        BingliMessageHolder bh = new BingliMessageHolder(new LinearLayout(a));
        CustomBingliMessageBean bb = new CustomBingliMessageBean();
        bb.onProcessMessage("病历：高血压二级");
        bh.layoutViews(bb, 0);
        assertEquals("病历：高血压二级", text(bh.itemView, R.id.text));
    }

    @Test
    public void permissionPromptsOnlyOnFrontScreenAndCallDenial() {
        ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup();
        back.pause();
        LoginActivity front = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RefreshEvent e = new RefreshEvent(-100);
        e.id = "1";
        e.msg = "申请定位权限，获取位置信息";
        EventBus.getDefault().post(e);
        idle();
        assertEquals("申请定位权限，获取位置信息", front.baseBinding.tvQuanxian.getText().toString());
        assertTrue(front.baseBinding.tvQuanxian.isShown());
        assertFalse(back.get().baseBinding.tvQuanxian.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(front.baseBinding.tvQuanxian.isShown());
        int shown = ShadowDialog.getShownDialogs().size();
        for (String id : new String[]{"2", "3"}) {
            e.id = id;
            EventBus.getDefault().post(e);
            idle();
        }
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(allText(call.getWindow().getDecorView()).contains("请求权限拨打电话。"));
        click(call.findViewById(R.id.tvComfir));
        assertEquals(2000, shadowOf(front).getLastRequestedPermission().requestCode);

        String[] perm = {Manifest.permission.CALL_PHONE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        front.onRequestPermissionsResult(2000, perm, denied);
        assertEquals("权限被拒绝，无法拨打电话。", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        front.onRequestPermissionsResult(2000, perm, denied);
        Intent settings = shadowOf(front).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(), settings.getAction() + " " + settings.getData());
    }

    @Test
    public void glideLoadsServerImageDefaultAndPickerAsksStorageFirst() throws Exception {
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = RetrofitClient.getApiService().upload(MultipartBody.Part.createFormData("file", "red.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))).blockingFirst().result;
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView iv = new ImageView(a);
        a.binding.getRoot().addView(iv, 100, 100);
        GlideUtil.loadImg(a, url, iv);
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
        GlideUtil.loadImg(a, "", iv);
        assertEquals(a.getDrawable(R.mipmap.ic_defaut).getConstantState(), iv.getDrawable().getConstantState());

        grant(Manifest.permission.READ_MEDIA_VIDEO);
        Duration pickerGap = Duration.ofMillis(700); // the picker ignores opens within 600 ms of the last
        shadowOf(Looper.getMainLooper()).idleFor(pickerGap);
        GlideUtil.PictureSelector(a, 2);
        assertNotNull(shadowOf(a).getNextStartedActivity());
        deny(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        GlideUtil.PictureSelector(a, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && allText(d.getWindow().getDecorView()).contains("申请存储权限"));
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(pickerGap);
        click(d.findViewById(R.id.tvComfir));
        assertTrue(a.baseBinding.tvQuanxian.isShown());
        assertNotNull(shadowOf(a).getNextStartedActivity());
        // the guard's time is static but the clock restarts each test: leave it as a new process has it
        Field last = com.luck.picture.lib.utils.DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
    }
}
