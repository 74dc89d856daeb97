/*
 * Robolectric tests for QR scanning, location-based check-in for activities and the hospital
 * detail and booking flow. scan() feeds a decoded text straight into the scanner view's callback
 * by reflection, so no camera is needed, and the tests check which screen the text leads to. fix()
 * feeds a location into the check-in screen's listener the same way, so range checks can be driven
 * with chosen coordinates. The hospital test walks detail, banner, share card, map link, phone
 * dialog and booking, then reads the saved booking from the store.
 */
package com.dorrivik.elderlyhealthservices.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.adapter.MyVideoBannerAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.ui.main.MyYuyueActivity;
import com.dorrivik.elderlyhealthservices.ui.main.YiyuanDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.*;
import com.dorrivik.elderlyhealthservices.ui.msg.*;
import com.dorrivik.elderlyhealthservices.util.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.*;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Tests here use only TestBase's fake backend and preferences; none needs the main screen, so the
 * service number is stored by hand where needed.
 */
public class ScanSignHospitalTest extends TestBase {

    /** Hands text to the BarcodeCallback the scanner view would call, and waits for the screen to close. */
    MyCaptureActivity scan(String text) {
        MyCaptureActivity a = open(MyCaptureActivity.class, new Intent());
        // The barcode view keeps its BarcodeCallback in a private field named callback; calling it
        // directly skips the camera.
        ReflectionHelpers.<BarcodeCallback>getField(a.binding.zxingBarcodeScanner.getBarcodeView(), "callback")
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void scanFindsGroupThenUserElseUnknown() {
        // An id matching a group opens the group QR screen; a user id opens the person screen
        // instead.
        Intent q = next(scan("g1"), QrQunActivity.class);
        assertEquals("g1", q.getStringExtra("groupId"));
        assertTrue(allText(open(QrQunActivity.class, q).binding.getRoot()).contains("幸福家园互助群(4人)"));
        QrPersonActivity p = open(QrPersonActivity.class, next(scan("10002"), QrPersonActivity.class));
        waitFor(() -> "李秀英".contentEquals(p.binding.name.getText()));
        // Text matching neither a group nor a user starts nothing and shows a toast.
        assertNull(shadowOf(scan("nobody")).getNextStartedActivity());
        assertEquals("无法识别", toast());
    }

    @Test
    public void myQrCodeFromTheAlbumIsDecodedAndFindsMe() throws Exception {
        // Granting the media permission lets the album button open the picker instead of asking
        // for access.
        grant(Manifest.permission.READ_MEDIA_VIDEO);
        MyCaptureActivity a = open(MyCaptureActivity.class, new Intent());
        click(a.binding.qr1);
        ImageView mine = open(QrMyActivity.class, next(a, QrMyActivity.class)).binding.image;
        // The QR image shows a default picture at first; its drawable's ConstantState is kept so
        // the real QR bitmap can be told apart.
        Drawable.ConstantState placeholder = a.getDrawable(R.mipmap.ic_defaut).getConstantState();
        waitFor(() -> mine.getDrawable() instanceof BitmapDrawable && mine.getDrawable().getConstantState() != placeholder);
        click(a.binding.qr2);
        Intent pick = shadowOf(a).getNextStartedActivity();
        LocalMedia m = new LocalMedia();
        // The loaded QR bitmap is written to a PNG and handed back as a picked album item under
        // "extra_result_media", as the picker returns it.
        m.setRealPath(png(((BitmapDrawable) mine.getDrawable()).getBitmap()).getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(m);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", list));
        waitFor(a::isFinishing);
        // Decoding the user's own code from the file finds user 10001 and opens that person's
        // screen.
        assertEquals("10001", next(a, QrPersonActivity.class).getStringExtra("uid"));
    }

    SignOneActivity sign(String id, int type) {
        // The activity is fetched from the backend so the screen gets the same bean, with its
        // coordinates, as the list would pass.
        ListBean act = api.getActivityInfoById(body("id", id)).blockingFirst().result;
        return open(SignOneActivity.class, new Intent().putExtra("bean", act).putExtra("type", type));
    }

    /** A location fix handed to the listener the AMap client calls; the text the screen then shows. */
    static String fix(SignOneActivity a, double lat, double lng) {
        // Only latitude and longitude are set; the provider name is left empty.
        AMapLocation l = new AMapLocation("");
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The screen keeps its AMap listener in the private field mLocationListener, which is
        // called directly with the fix.
        ReflectionHelpers.<AMapLocationListener>getField(a, "mLocationListener").onLocationChanged(l);
        return a.binding.text.getText().toString();
    }

    @Test
    public void signOnlyInRangeShowsCodeAndSigns() throws Exception {
        // 我的活动 (act2, checked in) shows its code; 活动资讯 scans
        MyHuoDongActivity mine = open(MyHuoDongActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rv = mine.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 1);
        click(rowWith(rv, "老年智能手机课堂"));
        // A checked-in activity from the user's own list opens check-in with type 2, while the
        // general list below passes type 1.
        assertEquals(2, next(mine, SignOneActivity.class).getIntExtra("type", 0));
        MyHuoDongActivity all = open(MyHuoDongActivity.class, new Intent().putExtra("type", 2));
        waitFor(() -> all.binding.layout.recycler.getChildCount() == 2);
        click(rowWith(all.binding.layout.recycler, "重阳节社区健康义诊"));
        assertEquals(1, next(all, SignOneActivity.class).getIntExtra("type", 0));

        SignOneActivity a = sign("act1", 2);
        assertEquals("您不在打卡范围，请您尽快前往", fix(a, 34.7803771 + 0.0046, 113.6582208)); // ~511 m of 500
        // Out of range, neither the check-in row nor the submit button starts a screen or opens a
        // dialog.
        click(a.binding.ll);
        click(a.binding.btnSubmit);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // 0.004 degrees of latitude is about 445 m, inside the 500 m range.
        assertEquals("你已在打卡范围内", fix(a, 34.7803771 + 0.004, 113.6582208)); // ~445 m
        click(a.binding.btnSubmit);
        Dialog d = ShadowDialog.getLatestDialog();
        // In range, submit shows a dialog with the verification code as text and as a QR image;
        // decoding the image gives back that code.
        assertEquals("核验码：HD20241011", ((TextView) d.findViewById(R.id.text)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals("HD20241011", QRCodeDecoder.syncDecodeQRCode(png(qr).getPath()));
        click(a.binding.ll);
        // The check-in row now opens the second step, and submitting it closes that screen.
        SignTwoActivity two = open(SignTwoActivity.class, next(a, SignTwoActivity.class));
        click(two.binding.btnSubmit);
        waitFor(two::isFinishing);
        waitFor(() -> rv.getChildCount() == 2); // reloaded on RefreshEvent(100)
        // The server now marks act1 with status 1.
        assertEquals("1", api.findActivityList(body("type", "1", "id", "act1")).blockingFirst().dataList.get(0).status);
    }

    @Test
    public void signType1ScanOfAnotherActivityLoadsIt() {
        SignOneActivity a = sign("act1", 1);
        // With type 1 the screen starts the scanner as soon as it opens.
        Intent scanner = shadowOf(a).getNextStartedActivity();
        // The scanner returns "act2" under SCAN_RESULT; confirming the dialog loads that activity
        // in place of act1.
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "act2"));
        confirm();
        // act2 is ~800 m from act1: in range of act2 only once act2 is loaded
        waitFor(() -> fix(a, 34.7850, 113.6650).equals("你已在打卡范围内"));
        click(a.binding.ll);
        // The second step receives act2, so the activity found by scanning is the one checked in.
        assertEquals("act2", ((ListBean) next(a, SignTwoActivity.class).getSerializableExtra("bean")).id);
    }

    @Test
    public void hospitalDetailAndBooking() {
        // The phone dialog reads the service number from preferences, and this test does not open
        // the main screen to store it.
        SharePrefUtil.saveString("kefu", "400-800-1234");
        YiyuanDetailActivity a = open(YiyuanDetailActivity.class, new Intent().putExtra("id", "1"));
        waitFor(() -> a.binding.title.getText().length() > 0);
        // The page counter and the distance are shown once the hospital has loaded.
        assertEquals("1/3 2.6km", a.binding.tvNum.getText() + " " + a.binding.text6.getText());
        assertTrue(allText(a.binding.getRoot()).contains("门店地址：河南省郑州市二七区大学路40号"));
        WebView web = (WebView) a.getSupportFragmentManager().findFragmentById(R.id.web_fra).getView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("专家门诊预约"));
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, which is used
        // to reach the current page's holder.
        RecyclerView pages = (RecyclerView) a.binding.banner.getViewPager2().getChildAt(0);
        idle();
        MyVideoBannerAdapter.BaseViewHolder h = (MyVideoBannerAdapter.BaseViewHolder)
                pages.findViewHolderForAdapterPosition(a.binding.banner.getCurrentItem());
        // The first page is a video, so its play icon is visible.
        assertTrue(h.binding.ivPlay.isShown());
        // Moving to the next page updates the counter to 2/3.
        a.binding.banner.setCurrentItem(a.binding.banner.getCurrentItem() + 1);
        idle();
        assertEquals("2/3", a.binding.tvNum.getText().toString());

        click(a.baseBinding.rightIcon);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvShare3));
        // The shared card is type 7, with this hospital's id as dynamicsId and its name and tag as
        // content.
        JsonObject card = JsonParser.parseString(next(a, GroupCreateActivity.class).getStringExtra("json")).getAsJsonObject();
        assertEquals("7 1 郑州市第一人民医院 就医绿通", card.get("type").getAsString() + " " + card.get("dynamicsId").getAsString()
                + " " + card.get("dynamicsContent").getAsString());
        click(a.binding.tvAddress);
        // Tapping the address opens a map app URI with the hospital's coordinates.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("baidumap://map/marker?location=34.7453,113.6489"));
        click(a.binding.btn2);
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-800-1234"));

        click(a.binding.btnSubmit);
        MyYuyueActivity y = open(MyYuyueActivity.class, next(a, MyYuyueActivity.class));
        assertTrue(y.binding.tvTiInfo.getText().toString().startsWith("请提前一天预约"));
        // Booking first requires a visitor, then a date picked from the dialog; month index 4 is
        // stored as 05.
        says(y.binding.btnSubmit, "请选择就诊人");
        pickIn(y, y.binding.tvVisitor, VisitorActivity.class, v -> {
            waitFor(() -> v.binding.layout.recycler.getChildCount() == 2);
            click(rowWith(v.binding.layout.recycler, "王桂兰"));
        });
        click(y.binding.tvTime);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(2099, 4, 6);
        confirm();
        click(y.binding.btnSubmit);
        waitFor(y::isFinishing);
        JsonObject bk = db().getAsJsonArray("yuyues").get(0).getAsJsonObject(); // no API lists bookings
        // The booking points at hospital 1 and visitor v2, the visitor picked above.
        assertEquals("1 v2", bk.get("hospitalId").getAsString() + " " + bk.get("visetId").getAsString());
        assertTrue(bk.toString().contains("2099-05-06 "));
    }
}
