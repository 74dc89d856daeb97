/*
 * Robolectric tests of the main screen, its home and dynamics tabs, and login, run against
 * TestBase's stub server with the seed user logged in. Each test opens a screen and then drives
 * views, EventBus events and captured SDK listeners. It uses waitFor to idle until Retrofit, Glide
 * and IM work lands on the main looper. Checks cover saved SharedPreferences values, started
 * intents, shown dialogs and toasts, and list contents. Several tests read or replace private
 * fields through ReflectionHelpers, so renaming those fields in the app breaks the tests.
 */
package com.dorrivik.elderlyhealthservices.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.*;
import com.amap.api.services.interfaces.IGeocodeSearch;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.chat.*;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeBinding;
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
import com.google.gson.JsonElement;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.bean.message.*;
import com.tencent.qcloud.tuikit.tuichat.classicui.ClassicUIService;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

public class HomeTest extends TestBase {

    /**
     * Goes through TestBase.open, which sets the intent's class and runs the full lifecycle, so
     * the screen is resumed on return.
     */
    private MainAcivity start() {
        return open(MainAcivity.class, new Intent());
    }

    /**
     * comTab's first child is the tab strip, and its i-th child is the i-th tab; the assertions
     * below expect 0 home, 1 dynamics, 2 messages.
     */
    private void tab(MainAcivity m, int i) {
        click(((ViewGroup) m.binding.comTab.getChildAt(0)).getChildAt(i));
    }

    /**
     * Casts unchecked, so id must name a TextView under v or this throws ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * ShadowDialog also keeps dialogs that were shown and later dismissed, so only those still
     * showing whose window text contains text are counted.
     */
    private static long dialogsWith(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && allText(d.getWindow().getDecorView()).contains(text)).count();
    }

    @Test
    public void mainSavesDefaultsUserKefuLogsInImDownloadsAndSwitchesTabs() {
        // Empties the registered message types and logs IM out first, so the registrations and IM
        // login checked below can only come from this start.
        ReflectionHelpers.<Map<?, ?>>getField(new ClassicUIService(), "messageTypes").clear();
        TUILogin.logout(null);
        MainAcivity m = start();
        // Joins province, city and longitude into one string so a single assert shows all three
        // default values saved before any location fix.
        assertEquals("河南省 郑州市 113.6582208", SharePrefUtil.getString("province", "") + " " + SharePrefUtil.getString("city", "") + " " + SharePrefUtil.getString("lng", ""));
        // The holder registration and the service phone value are waited on together because each
        // arrives from its own asynchronous step.
        waitFor(() -> ClassicUIService.getMessageViewHolderClass(CustomDynamicsMessageBean.class) != null
                && "400-800-1234".equals(SharePrefUtil.getString("kefu", "")));
        assertEquals("10001", TUILogin.getLoginUser());
        assertEquals("ZJG2024 张建国 true", SharePrefUtil.getString("shareCode", "") + " " + SharePrefUtil.getString("zfbName", "") + " " + SharePrefUtil.getBoolean("isVip", false));
        assertEquals(DynamicsMessageHolder.class, ClassicUIService.getMessageViewHolderClass(CustomDynamicsMessageBean.class));
        assertEquals(LocationMessageHolder.class, ClassicUIService.getMessageViewHolderClass(LocationMessageBean.class));
        assertEquals(BingliMessageHolder.class, ClassicUIService.getMessageViewHolderClass(CustomBingliMessageBean.class));
        assertEquals(Bingli1MessageHolder.class, ClassicUIService.getMessageViewHolderClass(CustomBingli1MessageBean.class));
        // seed version "2" is above the app's 1: the APK is fetched from the stub server
        File apk = new File(m.getExternalCacheDir() != null ? m.getExternalCacheDir() : m.getCacheDir(), "appupdate.apk");
        // Waits for both the saved file and the completion toast.
        waitFor(() -> apk.exists() && ShadowToast.showedToast("新版本已下载"));

        tab(m, 2);
        // Tab 2 moves the pager to page 2, sets the title and shows the right icon; joined so one
        // assert reports all three.
        assertEquals("2 我的消息 true", m.binding.viewPager.getCurrentItem() + " " + m.baseBinding.title.getText() + " " + m.baseBinding.rightIcon.isShown());
        // The conversation list loads through the IM stub, so it is waited for instead of asserted
        // at once.
        waitFor(() -> allText(m.binding.viewPager).contains("李秀英")); // MyConversationFragment lists the IM contacts
        tab(m, 1);
        // Tab 1 keeps the status bar but hides the title layout; tab 3 below hides both.
        assertEquals("1 " + View.VISIBLE + " " + View.GONE, m.binding.viewPager.getCurrentItem() + " " + m.baseBinding.statusBar.getVisibility() + " " + m.baseBinding.titleLayout.getVisibility());
        tab(m, 3);
        assertEquals(View.GONE + " " + View.GONE, m.baseBinding.statusBar.getVisibility() + " " + m.baseBinding.titleLayout.getVisibility());
        tab(m, 0);
        assertEquals(0, m.binding.viewPager.getCurrentItem());
    }

    @Test
    public void locationDialogOnlyWithoutPermissionAndNotDenied() {
        ActivityController<MainAcivity> first = Robolectric.buildActivity(MainAcivity.class).setup();
        // The first start has location permission from TestBase, so its client exists and is
        // running.
        AMapLocationClient client = ReflectionHelpers.getField(first.get(), "mLocationClient");
        List<?> imListeners = ReflectionHelpers.getField(V2TIMManager.getInstance(), "listeners");
        int listening = imListeners.size();
        assertTrue(client.isStarted());
        first.destroy(); // the repeating location and the IM listener end with the screen
        // destroy removes exactly one IM listener, the one this screen added.
        assertEquals(listening - 1, imListeners.size());
        waitFor(() -> !client.isStarted());
        // the host's part of AndPermission: its bridge service bound, its bridge activity answering the prompt
        BridgeService bridge = Robolectric.buildService(BridgeService.class).create().get();
        // Makes bindService for BridgeService hand back this service's binder, so AndPermission's
        // request reaches a real bridge.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class), bridge.onBind(null));
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // One round grants and one refuses; the refusing round runs last, and the final start
        // depends on the isDenied it leaves.
        for (boolean granted : new boolean[]{true, false}) {
            // Each round starts with location denied, which is the case where the prompt dialog is
            // due.
            deny(location);
            MainAcivity asked = start();
            assertEquals(1, dialogsWith("根据您的位置信息为您推荐周边的生活服务？"));
            // While permission is missing, the screen has not created its location client.
            assertNull(ReflectionHelpers.getField(asked, "mLocationClient"));
            click(ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && allText(d.getWindow().getDecorView())
                    .contains("根据您的位置信息")).findFirst().get().findViewById(R.id.tvComfir));
            Intent[] ask = {null}; // the bridge's screen; others started meanwhile are passed over
            // Drains started intents until the bridge activity's one turns up; the one-slot array
            // lets the lambda keep it.
            waitFor(() -> (ask[0] = shadowOf(app).getNextStartedActivity()) != null
                    && new ComponentName(app, BridgeActivity.class).equals(ask[0].getComponent()));
            Activity prompt = Robolectric.buildActivity(BridgeActivity.class, ask[0]).setup().get();
            if (granted) grant(location);
            // Answers with the bridge's own request code; 0 means granted and -1 denied, one entry
            // per permission.
            prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, location,
                    granted ? new int[]{0, 0} : new int[]{-1, -1});
            // Granted must create the client and keep isDenied at no; refused must leave no client
            // and set isDenied to yes.
            waitFor(() -> (ReflectionHelpers.getField(asked, "mLocationClient") != null) == granted
                    && SharePrefUtil.getString("isDenied", "no").equals(granted ? "no" : "yes"));
            assertFalse(asked.isFinishing());
        }
        // With isDenied saved as yes, a new start shows no prompt yet still creates a location
        // client.
        MainAcivity denied = start();
        assertEquals(0, dialogsWith("根据您的位置信息为您推荐周边的生活服务？"));
        assertNotNull(ReflectionHelpers.getField(denied, "mLocationClient"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainAcivity m = start();
        idleFor(2100); // uptime past 2 s, as on a device
        // The first press only shows the exit toast.
        m.onBackPressed();
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        // More than 2 s later a press counts as a first press again, so the screen stays; the
        // next, immediate press finishes it.
        idleFor(2100);
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void homeBannerNoticeGridServicesDoctorsAndLocatedCity() {
        MainAcivity m = start();
        FraHomeBinding b = frag(m.getSupportFragmentManager(), HomeFra.class).binding;
        // Waits on every home list at once: 3 banners, 2 notices, 8 grid cells, 3 services and 2
        // doctors.
        waitFor(() -> b.banner.getRealCount() == 3 && b.marqueeView.getChildCount() == 2 && b.recycler.getChildCount() == 8
                && b.recycler2.getChildCount() == 3 && b.recycler3.getChildCount() == 2);
        assertTrue(allText(b.recycler3).contains("王立华") && allText(b.recycler2).contains("上门基础护理"));
        // Target screen, extra key and expected extra value for each banner, in banner order.
        Object[][] banners = {{WebActivity.class, "url", "http://127.0.0.1:8089/files/notice1.html"},
                {GoodsDetailActivity.class, "id", "p1"}, {MyServicesDetailActivity.class, "id", "s1"}};
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child.
        RecyclerView pages = (RecyclerView) b.banner.getViewPager2().getChildAt(0);
        for (int r = 0; r < 3; r++) {
            // The looping banner places real position r at adapter item r+1; neighbouring pages
            // may also be laid out, so only the page tagged with r is clicked.
            b.banner.setCurrentItem(r + 1, false);
            idle();
            for (int i = 0; i < pages.getChildCount(); i++)
                if (Integer.valueOf(r).equals(pages.getChildAt(i).getTag(com.youth.banner.R.id.banner_pos_key))) click(pages.getChildAt(i));
            // next() fails unless the started screen is the expected class, then the extra is
            // compared.
            assertEquals(banners[r][2], next(m, (Class<?>) banners[r][0]).getStringExtra((String) banners[r][1]));
        }
        click(b.marqueeView.getChildAt(1));
        assertEquals("http://127.0.0.1:8089/files/notice2.html", next(m, WebActivity.class).getStringExtra("url"));
        // Label, target screen and expected type extra for each grid entry clicked.
        Object[][] grid = {{"居家服务", MyServicesActivity.class, 0}, {"服务咨询", DoctorZixunActivity.class, 0},
                {"商城/租赁", ShopMallActivity.class, 1}, {"就医绿通", YiyuanDetailActivity.class, 0},
                {"健康资讯", MyZixunActivity.class, 0}, {"活动资讯", MyHuoDongActivity.class, 2}, {"领券中心", MyJuanActivity.class, 1}};
        for (Object[] g : grid) {
            click(rowWith(b.recycler, (String) g[0]));
            // getIntExtra falls back to 0, so an entry that sends no type matches an expected 0.
            assertEquals(g[2], next(m, (Class<?>) g[1]).getIntExtra("type", 0));
        }
        // a fix from the AMap client: saved, shown, and the services reloaded for that city (none there)
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        l.setAdCode("110105");
        l.setProvince("北京市");
        l.setCity("北京市");
        // Feeds the fix straight to the private listener, so no real AMap client is involved.
        ReflectionHelpers.<AMapLocationListener>getField(m, "mLocationListener").onLocationChanged(l);
        // The services reload for the new city, and the stub data has none there, so the list
        // empties.
        waitFor(() -> b.recycler2.getChildCount() == 0);
        assertEquals("北京市 北京市", SharePrefUtil.getString("province", "") + " " + b.tvAddress.getText());
        // a fix without adcode: the city comes from reverse geocoding, here an address with no building
        GeocodeSearch.OnGeocodeSearchListener[] heard = {null};
        // Swaps the IGeocodeSearch delegate inside geocoderSearch for a proxy that only records
        // the listener given to setOnGeocodeSearchListener and returns null for every other call,
        // so no real search runs and the test answers it itself.
        for (Field f : GeocodeSearch.class.getDeclaredFields())
            if (f.getType() == IGeocodeSearch.class) ReflectionHelpers.setField(ReflectionHelpers.getField(m, "geocoderSearch"), f.getName(),
                    Proxy.newProxyInstance(IGeocodeSearch.class.getClassLoader(), new Class<?>[]{IGeocodeSearch.class}, (p, call, args) ->
                            call.getName().equals("setOnGeocodeSearchListener") ? heard[0] = (GeocodeSearch.OnGeocodeSearchListener) args[0] : null));
        // An empty adcode makes the screen resolve the city through reverse geocoding.
        l.setAdCode("");
        ReflectionHelpers.<AMapLocationListener>getField(m, "mLocationListener").onLocationChanged(l);
        RegeocodeAddress found = new RegeocodeAddress();
        found.setCity("天津市");
        found.setDistrict("和平区");
        // Replies the way the SDK would on success, using the recorded listener.
        heard[0].onRegeocodeSearched(new RegeocodeResult(null, found), AMapException.CODE_AMAP_SUCCESS);
        idle();
        // The saved address joins city and district with a dot, while the bar shows only the city.
        assertEquals("天津市 · 和平区 天津市", SharePrefUtil.getString("address", "") + " " + b.tvAddress.getText());
    }

    @Test
    public void gridHasSevenEntriesWithoutParam14AndPickedCityStays() {
        // Turns param 14 off in the stub's data directly, since no API call can set it.
        for (JsonElement p : db().getAsJsonArray("params"))
            if ("14".equals(p.getAsJsonObject().get("id").getAsString())) p.getAsJsonObject().addProperty("value", "0");
        MainAcivity m = start();
        FraHomeBinding b = frag(m.getSupportFragmentManager(), HomeFra.class).binding;
        waitFor(() -> b.recycler2.getChildCount() == 3);
        assertFalse(allText(b.recycler).contains("就医绿通"));
        // The adapter itself holds seven items, not just fewer laid-out children.
        assertEquals(7, b.recycler.getAdapter().getItemCount());
        click(b.tvAddress);
        // The picker dialog's content holds a button row at index 0 and the picker columns at
        // index 1, with provinces first.
        LinearLayout cols = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker provinces = (NumberPicker) ((ViewGroup) cols.getChildAt(1)).getChildAt(0);
        assertEquals(31, provinces.getDisplayedValues().length);
        // Picking index 18 and confirming sets the city asserted next.
        provinces.setValue(18);
        click(rowWith((ViewGroup) cols.getChildAt(0), "确定"));
        assertEquals("广州市", b.tvAddress.getText().toString());
        waitFor(() -> b.recycler2.getChildCount() == 1); // the picked city's services
        assertEquals("上门理发", ((TextView) b.recycler2.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Changing the saved city and posting RefreshEvent 2 must leave the picked city in the
        // bar.
        SharePrefUtil.saveString("city", "郑州市");
        EventBus.getDefault().post(new RefreshEvent(2));
        idle();
        assertEquals("广州市", b.tvAddress.getText().toString());
    }

    @Test
    public void dynamicsTabsPagingStopsAtTotalPageAndReloads() {
        MainAcivity m = start();
        tab(m, 1);
        waitFor(() -> frag(m.getSupportFragmentManager(), HomeDynamicsItemFra.class) != null);
        HomeDynamicsItemFra f = frag(m.getSupportFragmentManager(), HomeDynamicsItemFra.class);
        RecyclerView.Adapter<?> items = f.binding.layout.recycler.getAdapter();
        SmartRefreshLayout refresh = f.binding.layout.refreshLayout;
        waitFor(() -> f.binding.tab.getTabCount() == 3 && items.getItemCount() == 10); // category 1: 12 items, 2 pages
        assertEquals("疾病预防", f.binding.tab.getTitleView(1).getText().toString());
        // The first load-more fetches page 2, bringing the list to 12.
        refresh.autoLoadMore();
        waitFor(() -> items.getItemCount() == 12 && refresh.getState() == RefreshState.None);
        // autoLoadMore returns true when it starts; pageNo staying 2 and the count staying 12 show
        // that paging stops at the total page count.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals("2 12", f.pageNo + " " + items.getItemCount());
        // RefreshEvent 101 reloads from the first page, back to 10 items.
        EventBus.getDefault().post(new RefreshEvent(101));
        waitFor(() -> items.getItemCount() == 10);
        // Selects the second tab, whose category holds 2 items.
        click(((ViewGroup) f.binding.tab.getChildAt(0)).getChildAt(1));
        waitFor(() -> items.getItemCount() == 2);

        MyZixunActivity z = open(MyZixunActivity.class, new Intent());
        waitFor(() -> frag(z.getSupportFragmentManager(), HomeDynamicsItemFra.class) != null);
        RecyclerView zr = frag(z.getSupportFragmentManager(), HomeDynamicsItemFra.class).binding.layout.recycler;
        // In MyZixunActivity the same fragment lists only that type, a single item.
        waitFor(() -> zr.getChildCount() == 1); // type 2 of category 1
    }

    @Test
    public void dynamicsCardRendersTitleContentServerImageLabelAndDefaultImage() {
        Activity a = open(LoginActivity.class, new Intent());
        // The holder is built by hand on a LinearLayout from a started activity, so the card is
        // tested without a chat screen.
        DynamicsMessageHolder h = new DynamicsMessageHolder(new LinearLayout(a));
        CustomDynamicsMessageBean bean = new CustomDynamicsMessageBean();
        // onProcessMessage parses the JSON payload into the bean's fields, which layoutViews then
        // shows.
        bean.onProcessMessage("{\"dynamicsTitle\":\"居家服务\",\"dynamicsContent\":\"上门基础护理\",\"dynamicsImg\":\"http://127.0.0.1:8089/files/s1.png\",\"type\":\"3\"}");
        h.layoutViews(bean, 0);
        View v = h.itemView;
        assertEquals("居家服务|上门基础护理|APP内部服务分享", text(v, R.id.title) + "|" + text(v, R.id.text1) + "|" + text(v, R.id.text3));
        ImageView image = v.findViewById(R.id.image);
        // Keeps the placeholder so the wait can tell when Glide's decoded bitmap replaces it.
        Object placeholder = image.getDrawable();
        waitFor(() -> image.getDrawable() != placeholder && image.getDrawable() instanceof BitmapDrawable);
        String[] labels = {"APP内部动态分享", "APP内部资讯分享", "APP内部服务分享", "APP内部商品分享", "APP内部活动分享", "APP内部服务人员分享", "APP内部直通大医院分享"};
        // Types 1 to 7 map in order onto the labels array.
        for (int t = 1; t <= 7; t++) {
            // These payloads carry no title, so the title view ends up hidden.
            bean.onProcessMessage("{\"dynamicsContent\":\"c\",\"type\":\"" + t + "\"}");
            h.layoutViews(bean, 0);
            assertEquals(labels[t - 1], text(v, R.id.text3));
        }
        assertEquals(View.GONE, v.findViewById(R.id.title).getVisibility());
        GlideUtil.loadImg(a, "", image);
        // An empty url makes GlideUtil show ic_defaut; the drawables are compared by constant
        // state because each load yields a new object.
        assertEquals(a.getDrawable(R.mipmap.ic_defaut).getConstantState(), image.getDrawable().getConstantState());
    }

    @Test
    public void permissionPromptsOnlyOnFrontScreenAndCallDenial() {
        // A paused screen behind a resumed one, to show that the event acts only on the front
        // screen.
        ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup();
        back.pause();
        LoginActivity front = open(LoginActivity.class, new Intent());
        // RefreshEvent -100 carries permission prompts: id 1 shows msg in the top banner, and ids
        // 2 and 3 each open a dialog.
        RefreshEvent e = new RefreshEvent(-100);
        e.id = "1";
        e.msg = "申请定位权限，获取位置信息";
        EventBus.getDefault().post(e);
        idle();
        assertEquals("申请定位权限，获取位置信息", front.baseBinding.tvQuanxian.getText().toString());
        assertTrue(front.baseBinding.tvQuanxian.isShown());
        assertFalse(back.get().baseBinding.tvQuanxian.isShown());
        // After 5 s the banner hides itself again.
        idleFor(5000);
        assertFalse(front.baseBinding.tvQuanxian.isShown());
        int shown = ShadowDialog.getShownDialogs().size();
        for (String id : new String[]{"2", "3"}) {
            e.id = id;
            EventBus.getDefault().post(e);
            idle();
        }
        // Each of ids 2 and 3 adds one dialog, and the later one asks about phone calls.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(allText(call.getWindow().getDecorView()).contains("请求权限拨打电话。"));
        confirm();
        // Confirming requests the permission with request code 2000, which the results below
        // answer.
        assertEquals(2000, shadowOf(front).getLastRequestedPermission().requestCode);

        String[] perm = {Manifest.permission.CALL_PHONE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        front.onRequestPermissionsResult(2000, perm, denied); // "never ask again": no rationale due
        Intent settings = shadowOf(front).getNextStartedActivity();
        // A denial with no rationale due opens this package's app details settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(), settings.getAction() + " " + settings.getData());
        // Once a rationale is due, the same denial only shows a toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        front.onRequestPermissionsResult(2000, perm, denied);
        assertEquals("权限被拒绝，无法拨打电话。", toast());
    }

    /** How many of the activities started since the last look are c. */
    private static int started(Activity a, Class<?> c) {
        int n = 0;
        // Reading drains the started-intent queue, so each call counts only intents started after
        // the previous one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) n += i.getComponent().getClassName().equals(c.getName()) ? 1 : 0;
        return n;
    }

    @Test
    public void notLoggedInReachesLoginOnceAndFailingCallToastsWithoutOnResponse() {
        // A token the stub server rejects, so every authorised call at start fails.
        SharePrefUtil.saveString("token", "expired");
        MainAcivity m = start();
        // Each of the nine start calls toasts its failure, yet the login screen opens only once.
        waitFor(() -> ShadowToast.shownToastCount() == 9); // each call at start fails
        assertEquals(1, started(m, LoginActivity.class));
        assertEquals("请先登录", toast());
        // The failed calls clear the saved token.
        assertEquals("", SharePrefUtil.getString("token", ""));

        LoginActivity l = open(LoginActivity.class, new Intent());
        l.binding.etPhone.setText("13800138000");
        l.binding.etPassword.setText("654321");
        click(l.binding.btnLogin);
        // A wrong password only toasts: no main screen starts and no token is saved.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        idle();
        assertEquals(0, started(l, MainAcivity.class));
        assertEquals("", SharePrefUtil.getString("token", ""));
        l.binding.etPassword.setText("123456");
        click(l.binding.btnLogin);
        // The right password finishes the login screen, starts the main screen once and saves uid,
        // userSig and token.
        waitFor(l::isFinishing);
        assertEquals(1, started(l, MainAcivity.class));
        assertEquals("10001 sig_10001", SharePrefUtil.getString("uid", "") + " " + SharePrefUtil.getString("userSig", ""));
        assertFalse(SharePrefUtil.getString("token", "").isEmpty());
    }
}
