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
import com.dorrivik.elderlyhealthservices.http.ApiService;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.StubServer;

public class MineTest extends TestBase {
    private final ApiService api = RetrofitClient.getApiService();
    private MainAcivity main;
    private FraHomeMineBinding mine;

    /** App start, tab 我的, the user loaded (MainAcivity has stored zfbZh, shareCode and kefu). */
    private void startMine() {
        main = Robolectric.buildActivity(MainAcivity.class).setup().get();
        click(((ViewGroup) main.binding.comTab.getChildAt(0)).getChildAt(3));
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeMineFra && f.isResumed()));
        HomeMineFra f = (HomeMineFra) main.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof HomeMineFra).findFirst().get();
        mine = f.binding;
        waitFor(() -> mine.tvBalance.getText().toString().equals("500.00") && SharePrefUtil.getString("kefu", "").length() > 0
                && SharePrefUtil.getString("shareCode", "").equals("ZJG2024"));
    }

    private Intent go(Activity from, View v, Class<?> c) {
        click(v);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private <A extends Activity> A open(Intent i, Class<A> c) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ListBean user() {
        return api.getUserInfo(ObservableUtil.getRequestBody(new HashMap<>())).blockingFirst().result;
    }

    private JsonObject db() throws Exception {
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("db");
        f.setAccessible(true);
        return (JsonObject) f.get(server);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int color(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.text)).getCurrentTextColor();
    }

    private void typeAndWait(ActivityTixianBinding b, String typed, String shown, String real) {
        b.tvRealMoney.setText("");
        b.numTixian.setText(typed);
        waitFor(() -> text(b.tvRealMoney).equals(real));
        assertEquals(shown, text(b.numTixian));
    }

    @Test
    public void walletPresetsTypedAmountBillAndUnpaidWechat() {
        startMine();
        MyWalletActivity w = open(go(main, mine.tvWallet, MyWalletActivity.class), MyWalletActivity.class);
        ActivityMyWalletBinding b = w.binding;
        RecyclerView rv = b.recycler;
        waitFor(() -> rv.getChildCount() == 4 && b.warn.getText().toString().startsWith("充值金额仅可用于平台内消费"));
        assertEquals("500.00", text(b.tv1));
        assertEquals("100元\n送5元\n", allText(rv.getChildAt(1)));
        click(b.submit);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        int red = w.getResources().getColor(R.color.color_FD5656), plain = 0xFF333333;
        click(rv.getChildAt(1));
        assertEquals(red, color(rv, 1));
        assertEquals("待支付：￥100", text(b.priceTv));
        click(rv.getChildAt(2));
        assertEquals(plain, color(rv, 1));
        assertEquals(red, color(rv, 2));
        assertEquals("待支付：￥300", text(b.priceTv));
        shot(w, "wallet");
        b.numTixian.setText("05");
        assertEquals("5", text(b.numTixian));
        assertEquals("待支付：￥5", text(b.priceTv));
        assertEquals(plain, color(rv, 2));

        MyBillActivity bill = open(go(w, w.baseBinding.rightText, MyBillActivity.class), MyBillActivity.class);
        RecyclerView brv = bill.binding.layout.recycler;
        waitFor(() -> brv.getChildCount() == 3);
        assertTrue(allText(brv.getChildAt(1)).contains("服务订单支付\n2024-09-05 14:30:00\n-80.00"));

        click(b.submit); // WeChat answers with an empty prepay: PayEvent(2) closes the screen, nothing paid
        waitFor(w::isFinishing);
        assertEquals("500.00", user().balance);
    }

    @Test
    public void tixianParamsRealAmountAndBalanceDrops() {
        startMine();
        TixianActivity t = open(go(main, mine.tvTixian, TixianActivity.class), TixianActivity.class);
        ActivityTixianBinding b = t.binding;
        waitFor(() -> text(b.info).equals("最低提现金额10，最高提现金额5000") && text(b.info2).equals("备注：当前提现比例：95%"));
        assertTrue(text(b.warn).startsWith("提现申请提交后1-3个工作日内到账"));
        typeAndWait(b, "200", "200", "190");
        shot(t, "tixian");
        click(b.btnSubmit);
        waitFor(t::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals("300.00", user().balance);
        ListBean row = api.findBalanceList(ObservableUtil.getRequestBody(new HashMap<>())).blockingFirst().dataList.get(0);
        assertEquals("-200.00 余额提现（实际到账190.00）", row.money + " " + row.title);
    }

    @Test
    public void tixianClampsToLimitsDropsLeadingZeroAndTakesAll() {
        startMine();
        TixianActivity t = open(go(main, mine.tvTixian, TixianActivity.class), TixianActivity.class);
        ActivityTixianBinding b = t.binding;
        waitFor(() -> text(b.info).equals("最低提现金额10，最高提现金额5000") && text(b.info2).contains("95"));
        typeAndWait(b, "6000", "5000", "4750");
        typeAndWait(b, "5", "10", "9.5");
        typeAndWait(b, "020", "20", "19");
        b.tvRealMoney.setText("");
        click(b.numAll);
        waitFor(() -> text(b.tvRealMoney).equals("475.00"));
        assertEquals("500.00", text(b.numTixian));
    }

    @Test
    public void tixianWithoutAlipayRefusedUntilBound() throws Exception {
        for (JsonElement u : db().getAsJsonArray("users")) u.getAsJsonObject().addProperty("zfbZh", "");
        startMine();
        TixianActivity t = open(go(main, mine.tvTixian, TixianActivity.class), TixianActivity.class);
        ActivityTixianBinding b = t.binding;
        waitFor(() -> text(b.info).contains("5000") && text(b.info2).contains("95"));
        typeAndWait(b, "100", "100", "95");
        click(b.btnSubmit);
        assertEquals("请提供支付宝信息", ShadowToast.getTextOfLatestToast());

        BindZfbActivity z = open(go(t, b.tvZfb, BindZfbActivity.class), BindZfbActivity.class);
        z.binding.etName.setText("张建国");
        z.binding.etPhone.setText("13800138000");
        click(z.binding.submit);
        assertEquals("请填写完整的支付宝信息", ShadowToast.getTextOfLatestToast());
        z.binding.etZh.setText("zjg@alipay.example");
        click(z.binding.submit);
        waitFor(z::isFinishing);
        assertEquals("zjg@alipay.example", user().zfbZh);

        click(b.btnSubmit);
        waitFor(t::isFinishing);
        assertEquals("400.00", user().balance);
    }

    @Test
    public void settingsEntriesPhoneFaqLogoutAndLogoff() {
        startMine();
        SystemSettingActivity s = open(go(main, mine.tvSetting, SystemSettingActivity.class), SystemSettingActivity.class);
        ActivitySystemSettingBinding b = s.binding;
        Object[][] entries = {{b.text8, "关于我们", "4"}, {b.text1, "软件使用许可协议", "5"}, {b.text2, "隐私政策", "2"},
                {b.text4, "下单须知", "3"}, {b.text6, "用户协议", "1"}};
        Intent web = null;
        for (Object[] e : entries) {
            web = go(s, (View) e[0], WebActivity.class);
            assertEquals(e[1] + " " + e[2], web.getStringExtra("title") + " " + web.getStringExtra("id"));
        }
        WebActivity w = open(web, WebActivity.class);
        assertEquals("用户协议", text(w.baseBinding.title));
        WebView wv = (WebView) w.getSupportFragmentManager().findFragmentById(R.id.web_fra).getView();
        waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("欢迎使用颐康到家"));

        click(b.text3);
        Dialog tel = ShadowDialog.getLatestDialog();
        assertTrue(allText(tel.getWindow().getDecorView()).contains("400-800-1234"));
        click(tel.findViewById(R.id.tvComfir));
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:400-800-1234", call.getAction() + " " + call.getData());

        FAQActivity faq = open(go(s, b.text5, FAQActivity.class), FAQActivity.class);
        waitFor(() -> faq.binding.layout.recycler.getChildCount() == 4);
        assertTrue(allText(faq.binding.layout.recycler.getChildAt(0)).startsWith("如何预约上门服务？"));

        click(b.loginOut);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharePrefUtil.getString("token", null));

        login("13800138000", "123456");
        click(b.text7);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(allText(confirm.getWindow().getDecorView()).contains("注销账号?"));
        click(confirm.findViewById(R.id.tvComfir));
        waitFor(() -> SharePrefUtil.getString("token", null) == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, Object> m = new HashMap<>();
        m.put("phone", "13800138000");
        m.put("password", "123456");
        assertNotEquals(200, api.login(ObservableUtil.getRequestBody(m)).blockingFirst().code);
    }

    @Test
    public void qrMyWithBeanFromMineAndWithoutFromScan() {
        startMine();
        QrMyActivity q = open(go(main, mine.tvQr, QrMyActivity.class), QrMyActivity.class);
        assertEquals("张建国", text(q.binding.title));
        assertEquals("河南省  郑州市", text(q.binding.text));
        waitFor(() -> q.binding.image.getDrawable() != null && q.binding.ivAvatar.getDrawable() != null);

        QrMyActivity q2 = open(new Intent(app, QrMyActivity.class), QrMyActivity.class);
        waitFor(() -> text(q2.binding.title).equals("张建国") && q2.binding.image.getDrawable() != null);
    }

    @Test
    public void inviteLinkQrCopyAndSave() throws Exception {
        startMine();
        click(mine.tvInvite);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView url = d.findViewById(R.id.inviteUrl);
        String link = RetrofitClient.BASE_URL + "share?shareCode=ZJG2024";
        assertEquals(link, text(url));
        Bitmap bmp = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.invitePic)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText());
        click(url);
        assertEquals(link, ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString());

        click(d.findViewById(R.id.confirmTv));
        assertFalse(d.isShowing());
        assertEquals("invite.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_display_name"));
    }

    @Test
    public void inviteSaveWithoutStoragePermissionPostsPrompt() {
        startMine();
        deny(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        click(mine.tvInvite);
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.confirmTv));
        assertTrue(d.isShowing());
        assertNotSame(d, ShadowDialog.getLatestDialog());
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("申请存储权限"));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void shareCardToContactAndWechatAbsent() throws Exception {
        YiyuanDetailActivity y = open(new Intent(app, YiyuanDetailActivity.class), YiyuanDetailActivity.class);
        waitFor(() -> {
            click(y.baseBinding.rightIcon);
            return ShadowDialog.getLatestDialog() instanceof ShareDialog;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tvShare1, R.id.tvShare2}) {
            ShadowToast.reset();
            click(d.findViewById(id));
            assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        }
        Intent gi = go(y, d.findViewById(R.id.tvShare3), GroupCreateActivity.class);
        assertEquals(9, gi.getIntExtra("dataSource", 0));
        assertTrue(gi.getBooleanExtra("isSingleSelectMode", false));
        String json = gi.getStringExtra("json");
        assertTrue(json, json.contains("\"type\":\"7\"") && json.contains("就医绿通"));

        GroupCreateActivity g = open(gi, GroupCreateActivity.class);
        RecyclerView rv = g.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 3);
        for (int i = 0; i < 3; i++) if (allText(rv.getChildAt(i)).contains("李秀英")) click(rv.getChildAt(i));
        waitFor(g::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        JsonArray msgs = db().getAsJsonArray("messages");
        assertEquals(1, msgs.size());
        JsonObject msg = msgs.get(0).getAsJsonObject();
        assertEquals("10001 10002 " + json, msg.get("uid").getAsString() + " " + msg.get("to").getAsString() + " " + msg.get("content").getAsString());
    }
}
