package com.dorrivik.elderlyhealthservices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.ui.MainAcivity;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeDynamicsItemFra;
import com.dorrivik.elderlyhealthservices.ui.login.LoginActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.AddAddressActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.TixianActivity;
import com.dorrivik.elderlyhealthservices.ui.msg.MyCaptureActivity;
import com.dorrivik.elderlyhealthservices.ui.msg.QrPersonActivity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.QRCodeDecoder;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** Rules of the shared classes (SpotsCallBack, BaseFragment paging, ActivityUtil, QRCodeDecoder) seen through real screens. */
public class SharedRulesTest extends TestBase {

    private String balance() {
        return RetrofitClient.getApiService().getUserInfo(ObservableUtil.getRequestBody(new HashMap<>()))
                .blockingFirst().result.balance;
    }

    @Test
    public void failingCallToastsServerMessageAndCallsNoOnResponse() {
        SharePrefUtil.saveString("zfbZh", "13800138000");
        TixianActivity activity = Robolectric.buildActivity(TixianActivity.class, new Intent().putExtra("balance", "500.00")).setup().get();
        waitFor(() -> activity.binding.info.getText().toString().contains("5000") && activity.binding.info2.length() > 0);
        // 1000 is within the withdraw limits but above the balance of 500: the server answers 500 余额不足.
        activity.binding.numTixian.setText("1000");
        waitFor(() -> activity.binding.tvRealMoney.getText().toString().startsWith("950"));
        click(activity.binding.btnSubmit);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast()); // not 提现成功
        assertFalse(activity.isFinishing());
        assertEquals("500.00", balance());
    }

    @Test
    public void notLoggedInCodeReachesLogin() {
        SharePrefUtil.saveString("token", "expired");
        MainAcivity activity = Robolectric.buildActivity(MainAcivity.class).setup().get();
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharePrefUtil.getString("token", ""));
    }

    private static HomeDynamicsItemFra find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HomeDynamicsItemFra) return (HomeDynamicsItemFra) f;
            HomeDynamicsItemFra child = find(f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void pagingStopsAtTotalPage() {
        MainAcivity activity = Robolectric.buildActivity(MainAcivity.class).setup().get();
        waitFor(() -> find(activity.getSupportFragmentManager()) != null);
        HomeDynamicsItemFra fra = find(activity.getSupportFragmentManager());
        // Category 1 holds 12 type-1 items: page 1 has 10, totalPage is 2.
        waitFor(() -> fra.binding.layout.recycler.getAdapter().getItemCount() == 10);
        assertEquals(2, fra.totalPage);
        fra.binding.layout.refreshLayout.autoLoadMore();
        waitFor(() -> fra.binding.layout.recycler.getAdapter().getItemCount() == 12);
        assertEquals(2, fra.pageNo);
        waitFor(() -> fra.binding.layout.refreshLayout.getState() == RefreshState.None);
        assertTrue(fra.binding.layout.refreshLayout.autoLoadMore());
        waitFor(() -> fra.binding.layout.refreshLayout.getState() == RefreshState.None);
        for (int i = 0; i < 10; i++) idle();
        assertEquals(2, fra.pageNo);
        assertEquals(12, fra.binding.layout.recycler.getAdapter().getItemCount());
    }

    private int prodAddressCount() {
        return RetrofitClient.getApiService().getProdAddress(ObservableUtil.getRequestBody(new HashMap<>())).blockingFirst().dataList.size();
    }

    @Test
    public void addAddressRejectsBadMobile() {
        ListBean bean = RetrofitClient.getApiService().getProdAddress(ObservableUtil.getRequestBody(new HashMap<>())).blockingFirst().dataList.get(0);
        bean.id = null; // the edit form, prefilled with a picked place, saving as new
        Intent intent = new Intent().putExtra("type", 1).putExtra("bean", bean);
        AddAddressActivity activity = Robolectric.buildActivity(AddAddressActivity.class, intent).setup().get();
        int before = prodAddressCount();
        for (String bad : new String[]{"12800138000", "1380013800", "138-0013800", "23800138000"}) {
            activity.binding.text2.setText(bad);
            ShadowToast.reset();
            click(activity.binding.btnSubmit);
            assertEquals(bad, "请填写正确联系电话", ShadowToast.getTextOfLatestToast());
        }
        for (int i = 0; i < 10; i++) idle();
        assertFalse(activity.isFinishing());
        assertEquals(before, prodAddressCount());
        activity.binding.text2.setText("19912345678");
        click(activity.binding.btnSubmit);
        waitFor(activity::isFinishing);
        assertEquals(before + 1, prodAddressCount());
    }

    private String savePng(Bitmap bitmap, String name) throws Exception {
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void qrCodeMadeByCreateQRCodeDecodesInScanScreen() throws Exception {
        String path = savePng(ActivityUtil.createQRCode("10002", ActivityUtil.dpToPx(165f)), "qr_10002");
        assertEquals("10002", QRCodeDecoder.syncDecodeQRCode(path));
        assertNull(QRCodeDecoder.syncDecodeQRCode(savePng(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "blank")));

        MyCaptureActivity activity = Robolectric.buildActivity(MyCaptureActivity.class).setup().get();
        LocalMedia media = LocalMedia.create();
        media.setRealPath(path);
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 2),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, PictureSelector.putIntentResult(list)));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrPersonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("uid"));
    }
}
