/*
 * Robolectric UI tests for the user's own tab on the main screen and the screens it leads to:
 * wallet top-up and bill, withdrawal with its limits and ratio, Alipay binding, settings pages,
 * logout and account removal, the personal QR card, the invite dialog and the share card. Most
 * tests begin with startMine, which waits until the profile has loaded and the stored preferences
 * (shareCode, kefu, zfbZh) exist, because later steps read them. Results are checked both on
 * screen and through the fake backend that TestBase exposes as api and db(), so a passing test
 * shows the server state changed too.
 */
package com.dorrivik.elderlyhealthservices.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.*;
import com.dorrivik.elderlyhealthservices.ui.MainAcivity;
import com.dorrivik.elderlyhealthservices.ui.WebActivity;
import com.dorrivik.elderlyhealthservices.ui.dialog.ShareDialog;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeMineFra;
import com.dorrivik.elderlyhealthservices.ui.login.LoginActivity;
import com.dorrivik.elderlyhealthservices.ui.main.YiyuanDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.*;
import com.dorrivik.elderlyhealthservices.ui.msg.GroupCreateActivity;
import com.dorrivik.elderlyhealthservices.ui.msg.QrMyActivity;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Each test builds its own main screen, so main and mine are reset by startMine and hold only that
 * run's views.
 */
public class MineTest extends TestBase {
    private MainAcivity main;
    private FraHomeMineBinding mine;

    /** App start, tab 我的, the user loaded (MainAcivity has stored zfbZh, shareCode and kefu). */
    private void startMine() {
        main = open(MainAcivity.class, new Intent());
        // The tab bar's first child holds the tabs, and index 3 is the one whose fragment is
        // HomeMineFra.
        click(((ViewGroup) main.binding.comTab.getChildAt(0)).getChildAt(3));
        // The fragment is attached after the tab click, so its binding can only be read once the
        // fragment manager returns it.
        waitFor(() -> frag(main.getSupportFragmentManager(), HomeMineFra.class) != null);
        mine = frag(main.getSupportFragmentManager(), HomeMineFra.class).binding;
        // Waiting for the loaded balance and both preferences keeps later steps from reading an
        // empty share code or service number.
        waitFor(() -> mine.tvBalance.getText().toString().equals("500.00") && SharePrefUtil.getString("kefu", "").length() > 0
                && SharePrefUtil.getString("shareCode", "").equals("ZJG2024"));
    }

    /** Clicks v on from and opens the screen c it starts. */
    private <A extends Activity> A go(Activity from, View v, Class<A> c) {
        click(v);
        // next reports the intent that from started for c, and open turns that intent into the
        // running screen, so the click must come first.
        return open(c, next(from, c));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int color(RecyclerView rv, int i) {
        // Selected presets show their text in the red colour and the others in plain dark grey, so
        // the text colour tells which row is chosen.
        return ((TextView) rv.getChildAt(i).findViewById(R.id.text)).getCurrentTextColor();
    }

    /** Types an amount, lets the 1.5 s debounce run: the amount shown and the real amount. */
    private String typed(ActivityTixianBinding b, String amount) {
        b.numTixian.setText(amount);
        // The amount watcher applies its clamp and ratio only after the debounce, so without this
        // idle the old real amount would be read.
        idleFor(1500);
        return text(b.numTixian) + " " + text(b.tvRealMoney);
    }

    @Test
    public void walletPresetsTypedAmountBillAndUnpaidWechat() {
        startMine();
        MyWalletActivity w = go(main, mine.tvWallet, MyWalletActivity.class);
        ActivityMyWalletBinding b = w.binding;
        RecyclerView rv = b.recycler;
        // Four rows are the preset list; the warning text comes from the server, so both must be
        // present before any click.
        waitFor(() -> rv.getChildCount() == 4 && b.warn.getText().toString().startsWith("充值金额仅可用于平台内消费"));
        assertEquals("500.00", text(b.tv1));
        assertEquals("100元\n送5元\n", allText(rv.getChildAt(1)));
        // With no preset and no typed amount, submitting must be refused with a prompt instead of
        // starting a payment.
        says(b.submit, "请选择充值金额");

        // 0xFF333333 is the plain row colour the selection logic falls back to.
        int red = w.getResources().getColor(R.color.color_FD5656), plain = 0xFF333333;
        click(rv.getChildAt(1));
        assertEquals("待支付：￥100", text(b.priceTv));
        click(rv.getChildAt(2));
        // Choosing the third row clears the second, so only one preset is ever highlighted and the
        // price follows the latest choice.
        assertArrayEquals(new int[]{plain, red}, new int[]{color(rv, 1), color(rv, 2)});
        assertEquals("待支付：￥300", text(b.priceTv));
        // A typed amount wins over the preset: the leading zero is dropped to "5", the price
        // follows it and the highlight is cleared.
        b.numTixian.setText("05");
        assertEquals("5 待支付：￥5", text(b.numTixian) + " " + text(b.priceTv));
        assertEquals(plain, color(rv, 2));

        // The title bar's right text opens the bill, which lists the seeded balance movements.
        MyBillActivity bill = go(w, w.baseBinding.rightText, MyBillActivity.class);
        RecyclerView brv = bill.binding.layout.recycler;
        waitFor(() -> brv.getChildCount() == 3);
        assertTrue(allText(brv.getChildAt(1)).contains("服务订单支付\n2024-09-05 14:30:00\n-80.00"));

        click(b.submit); // WeChat answers with an empty prepay: PayEvent(2) closes the screen, nothing paid
        waitFor(w::isFinishing);
        // balance() reports the server balance without decimals, so 500 here matches the 500.00
        // the screen showed.
        assertEquals("500", balance());
    }

    @Test
    public void tixianLimitsRatioAlipayCheckBindAndBalanceDrops() {
        startMine();
        TixianActivity t = go(main, mine.tvTixian, TixianActivity.class);
        ActivityTixianBinding b = t.binding;
        // Both limits and the 95% ratio come from the server, so the typed amounts below are
        // checked only after they arrive.
        waitFor(() -> text(b.info).equals("最低提现金额10，最高提现金额5000") && text(b.info2).equals("备注：当前提现比例：95%"));
        assertTrue(text(b.warn).startsWith("提现申请提交后1-3个工作日内到账"));
        // 6000 is above the maximum, so it is cut to 5000, and the real amount is 5000 × 0.95 =
        // 4750.
        assertEquals("5000 4750", typed(b, "6000"));
        // 5 is below the minimum, so it is raised to 10, giving 10 × 0.95 = 9.5.
        assertEquals("10 9.5", typed(b, "5"));
        assertEquals(". 9.5", typed(b, ".")); // not yet a number: left as typed
        assertEquals("200 190", typed(b, "200"));
        SharePrefUtil.saveString("zfbZh", ""); // as for a user with no Alipay account
        // With the stored Alipay account empty, submission is blocked before any request.
        says(b.btnSubmit, "请提供支付宝信息");

        BindZfbActivity z = go(t, b.tvZfb, BindZfbActivity.class);
        says(z.binding.submit, "请填写完整的支付宝信息");
        z.binding.etZh.setText("zjg@alipay.example");
        click(z.binding.submit);
        waitFor(z::isFinishing);
        // The bound account is read back through the API to show the binding reached the server,
        // not just the screen.
        assertEquals("zjg@alipay.example", api.getUserInfo(body()).blockingFirst().result.zfbZh);

        click(b.btnSubmit);
        waitFor(t::isFinishing);
        // Withdrawing 200 from 500 leaves 300, and the screen closes with a success toast.
        assertEquals("提现成功 300", toast() + " " + balance());
        ListBean row = api.findBalanceList(body()).blockingFirst().dataList.get(0);
        // The newest balance row records the full 200 as spent and 190 as actually received.
        assertEquals("-200.00 余额提现（实际到账190.00）", row.money + " " + row.title);
        synchronized (server) { // typed before any answer: clamped to the unknown maximum, no real amount yet
            // With no limits received, the typed 200 becomes 0 and the real amount stays empty.
            assertEquals("0 ", typed(open(TixianActivity.class, new Intent()).binding, "200"));
        }
    }

    @Test
    public void settingsEntriesPhoneFaqLogoutAndLogoff() {
        startMine();
        SystemSettingActivity s = go(main, mine.tvSetting, SystemSettingActivity.class);
        ActivitySystemSettingBinding b = s.binding;
        // Each row pairs a settings entry with the title and page id it must pass to WebActivity.
        Object[][] entries = {{b.text8, "关于我们", "4"}, {b.text1, "软件使用许可协议", "5"}, {b.text2, "隐私政策", "2"},
                {b.text4, "下单须知", "3"}, {b.text6, "用户协议", "1"}};
        // Only the last intent is kept, so the web page opened below is the user agreement.
        Intent web = null;
        for (Object[] e : entries) {
            click((View) e[0]);
            web = next(s, WebActivity.class);
            assertEquals(e[1] + " " + e[2], web.getStringExtra("title") + " " + web.getStringExtra("id"));
        }
        WebActivity w = open(WebActivity.class, web);
        assertEquals("用户协议", text(w.baseBinding.title));
        WebView wv = (WebView) w.getSupportFragmentManager().findFragmentById(R.id.web_fra).getView();
        // The page content reaches the WebView asynchronously through loadDataWithBaseURL, so the
        // test waits for it before reading its HTML.
        waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("欢迎使用颐康到家"));

        click(b.text3);
        // This entry shows a dialog containing the service number stored as kefu; confirming it
        // dials that number.
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("400-800-1234"));
        confirm();
        Intent call = shadowOf(s).getNextStartedActivity();
        // ACTION_CALL with a tel: URI dials directly instead of opening the dialer.
        assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getData());

        FAQActivity faq = go(s, b.text5, FAQActivity.class);
        waitFor(() -> faq.binding.layout.recycler.getChildCount() == 4);
        assertTrue(allText(faq.binding.layout.recycler.getChildAt(0)).startsWith("如何预约上门服务？"));

        click(b.loginOut);
        next(main, LoginActivity.class);
        // Logging out must remove the stored token and return to the login screen.
        assertNull(SharePrefUtil.getString("token", null));

        login("13800138000", "123456"); // then back in a new main screen
        startMine();
        b = go(main, mine.tvSetting, SystemSettingActivity.class).binding;
        // This entry asks to remove the account; once confirmed, the token is cleared and the same
        // credentials stop working on the server.
        click(b.text7);
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注销账号?"));
        confirm();
        waitFor(() -> SharePrefUtil.getString("token", null) == null);
        next(main, LoginActivity.class);
        assertNotEquals(200, api.login(body("phone", "13800138000", "password", "123456")).blockingFirst().code);
    }

    @Test
    public void qrMyWithBeanFromMineAndWithoutFromScan() {
        startMine();
        QrMyActivity q = go(main, mine.tvQr, QrMyActivity.class);
        // On this path the profile comes from the bean the tab passes, so name and region show at
        // once; the QR image and avatar load later.
        assertEquals("张建国 河南省  郑州市", text(q.binding.title) + " " + text(q.binding.text));
        waitFor(() -> q.binding.image.getDrawable() != null && q.binding.ivAvatar.getDrawable() != null);

        // Without extras, as when reached from a scan, the screen must fetch the profile itself
        // before showing the name and code.
        QrMyActivity q2 = open(QrMyActivity.class, new Intent());
        waitFor(() -> text(q2.binding.title).equals("张建国") && q2.binding.image.getDrawable() != null);
    }

    @Test
    public void inviteLinkQrCopyAndSaveOnlyWithStoragePermission() throws Exception {
        startMine();
        // Storage permissions are denied first so the save button's refusal can be tested before
        // they are granted.
        deny(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        click(mine.tvInvite);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView url = d.findViewById(R.id.inviteUrl);
        // The invite link ends in the stored share code that startMine waited for.
        String link = "https://www.share-host.example/h5/index.html#/?invitCode=ZJG2024";
        assertEquals(link, text(url));
        Bitmap bmp = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.invitePic)).getDrawable()).getBitmap();
        // The QR bitmap's pixels are decoded with ZXing to prove the image encodes exactly the
        // link shown as text.
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());
        // Tapping the link copies it to the clipboard.
        click(url);
        assertEquals(link, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // Without storage permission, saving keeps the dialog open, shows a permission request and
        // writes nothing to the content resolver.
        click(d.findViewById(R.id.confirmTv));
        assertTrue(d.isShowing());
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("申请存储权限"));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        // Once permission is granted, saving closes the dialog and inserts one image named
        // invite.png.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        click(d.findViewById(R.id.confirmTv));
        assertFalse(d.isShowing());
        assertEquals("invite.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_display_name"));
    }

    @Test
    public void shareCardToContactAndWechatAbsent() throws Exception {
        // No startMine here: the hospital screen is opened directly, and nothing from the main
        // screen is needed.
        YiyuanDetailActivity y = open(YiyuanDetailActivity.class, new Intent());
        // The share icon is clicked again on each poll until the latest dialog is a ShareDialog,
        // so the test tolerates the icon needing loaded data first.
        waitFor(() -> {
            click(y.baseBinding.rightIcon);
            return ShadowDialog.getLatestDialog() instanceof ShareDialog;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tvShare1, R.id.tvShare2}) {
            // The toast is reset so each check sees only the toast from its own button.
            ShadowToast.reset();
            says(d.findViewById(id), "您还未安装微信客户端");
        }
        // The third target shares inside the app by opening contact selection.
        click(d.findViewById(R.id.tvShare3));
        Intent gi = next(y, GroupCreateActivity.class);
        // Data source 9 and single-select mode make the contact list pick one person to receive
        // the card.
        assertEquals("9 true", gi.getIntExtra("dataSource", 0) + " " + gi.getBooleanExtra("isSingleSelectMode", false));
        String json = gi.getStringExtra("json");
        // The card is passed as JSON with type 7 and the hospital's content.
        assertTrue(json, json.contains("\"type\":\"7\"") && json.contains("就医绿通"));

        GroupCreateActivity g = open(GroupCreateActivity.class, gi);
        RecyclerView rv = g.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 3);
        click(rowWith(rv, "李秀英"));
        waitFor(g::isFinishing);
        assertEquals("分享成功", toast());
        // The stored message goes from user 10001 to 10002 and carries the card JSON unchanged as
        // its content.
        JsonObject msg = db().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("10002 10001 " + json, msg.get("to").getAsString() + " " + msg.get("uid").getAsString() + " " + msg.get("content").getAsString());
    }
}
