package com.dorrivik.elderlyhealthservices.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySubmitOrderServicesBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopOrderBinding;
import com.dorrivik.elderlyhealthservices.http.ApiService;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.ui.PayTypeActivity;
import com.dorrivik.elderlyhealthservices.ui.main.PaySuccessActivity;
import com.dorrivik.elderlyhealthservices.ui.main.ServicesManInfoActivity;
import com.dorrivik.elderlyhealthservices.ui.main.SubmitOrderServicesActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import stubserver.StubServer;

public class ServiceOrderTest extends TestBase {
    private final ApiService api = RetrofitClient.getApiService();

    static RequestBody body(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return ObservableUtil.getRequestBody(m);
    }

    <A extends Activity> A open(Class<A> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
    }

    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The bean MyServicesDetailActivity hands on: the service with the chosen spec's price. */
    SubmitOrderServicesActivity submit(String specId, String specName, String price) {
        ListBean s1 = api.getServerDetailById(body("id", "s1")).blockingFirst().result;
        s1.price = price;
        return open(SubmitOrderServicesActivity.class, new Intent().putExtra("bean", s1)
                .putExtra("specId", specId).putExtra("specName", specName).putExtra("number", "1"));
    }

    static String price(ActivitySubmitOrderServicesBinding b) {
        return b.price.getText().toString();
    }

    /** Picks the visitor named name in the real VisitorActivity and hands its result back. */
    void pickVisitor(Activity a, String name) {
        Intent vi = next(a, VisitorActivity.class);
        VisitorActivity v = open(VisitorActivity.class, vi);
        RecyclerView rv = v.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 2);
        for (int i = 0; i < 2; i++) if (allText(rv.getChildAt(i)).contains(name)) click(rv.getChildAt(i));
        assertTrue(v.isFinishing());
        shadowOf(a).receiveResult(vi, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
    }

    ListBean newestOrder() {
        return api.findServerOrderList(body()).blockingFirst().dataList.get(0);
    }

    @Test
    public void submitWithCouponPointsVisitorTimeAndBalancePay() {
        SubmitOrderServicesActivity a = submit("s1b", "2小时", "150");
        ActivitySubmitOrderServicesBinding b = a.binding;
        // 150 × 1 − best usable coupon (mc1 满100减10) = 140
        waitFor(() -> price(b).equals("实付：140") && b.info.getText().toString().startsWith("张建国"));
        // param 12 = 100 points a yuan, 1500 points cover 15 of 140 → 125
        waitFor(() -> {
            b.checkbox.setChecked(false);
            b.checkbox.setChecked(true);
            return price(b).equals("实付：125");
        });
        click(b.btnJia);
        assertEquals("实付：275", price(b)); // 300 − 10 − 15
        click(b.btnJian);
        click(b.btnJian);
        assertEquals("1", b.countTv.getText().toString());
        assertEquals("宝贝不能再减少了哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("实付：125", price(b));

        click(b.layout2);
        pickVisitor(a, "王桂兰");
        assertTrue(b.info.getText().toString().startsWith("王桂兰"));
        click(b.text4);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2099, 0, 2);
        ((TimePicker) d.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(30);
        click(d.findViewById(R.id.tvComfir));
        assertEquals("2099-01-02 09:30", b.text4.getText().toString());
        click(b.rb2);
        click(b.rbPay1);
        click(b.btnSubmit);
        waitFor(a::isFinishing);
        Intent ps = next(a, PaySuccessActivity.class);
        assertEquals("125", ps.getStringExtra("money"));
        assertTrue(allText(open(PaySuccessActivity.class, ps).binding.getRoot()).contains("￥125"));

        assertEquals(0, new BigDecimal("375").compareTo(new BigDecimal(api.getUserInfo(body()).blockingFirst().result.balance)));
        ListBean o = newestOrder();
        assertEquals("11", o.status);
        assertEquals(0, new BigDecimal("125").compareTo(new BigDecimal(o.dactMoney)));
        assertEquals("s1b 1 1 2099-01-02 09:30 王桂兰 1500", o.specId + " " + o.num + " " + o.sex + " " + o.serverTime + " " + o.jiuName + " " + o.integral);
    }

    @Test
    public void submitChecksAddressThenVisitorAndWechatLeavesOrderUnpaid() throws Exception {
        Field f = StubServer.class.getDeclaredField("db");
        f.setAccessible(true);
        JsonObject db = (JsonObject) f.get(server);
        for (String k : new String[]{"peiAddrs", "visitors"})
            for (JsonElement e : db.getAsJsonArray(k)) e.getAsJsonObject().addProperty("isDefault", "0");
        SubmitOrderServicesActivity a = submit("s1a", "1小时", "80");
        ActivitySubmitOrderServicesBinding b = a.binding;
        waitFor(() -> b.checkbox.getText().toString().contains("1500"));
        click(b.btnSubmit);
        assertEquals("请选择" + b.btn1.getText(), ShadowToast.getTextOfLatestToast());

        click(b.btn1);
        Intent ai = next(a, MyAddressActivity.class);
        assertEquals(2, ai.getIntExtra("type", 0));
        ListBean addr = api.getCustPeiAddress(body()).blockingFirst().dataList.get(0);
        shadowOf(a).receiveResult(ai, 112, new Intent().putExtra("bean", addr));
        click(b.btnSubmit);
        assertEquals("请选择下单人", ShadowToast.getTextOfLatestToast());
        assertEquals(4, api.findServerOrderList(body()).blockingFirst().dataList.size());

        click(b.btn2);
        pickVisitor(a, "张建国");
        click(b.btnSubmit);
        waitFor(a::isFinishing);
        ListBean o = newestOrder();
        assertEquals("10 s1a " + addr.name, o.status + " " + o.specId + " " + o.peiName);
        assertEquals(0, new BigDecimal("500").compareTo(new BigDecimal(api.getUserInfo(body()).blockingFirst().result.balance)));
    }

    static ItemShopOrderBinding row(RecyclerView rv, String id) {
        List<ListBean> d = ((BaseAdapter<ListBean, ?>) rv.getAdapter()).getData();
        for (int i = 0; i < d.size(); i++)
            if (d.get(i).id.equals(id))
                return (ItemShopOrderBinding) ((BaseAdapter.BaseViewHolder) rv.findViewHolderForAdapterPosition(i)).binding;
        throw new AssertionError("no row " + id);
    }

    static String label(RecyclerView rv, String id) {
        ItemShopOrderBinding r = row(rv, id);
        StringBuilder s = new StringBuilder(r.tvState.getText());
        for (View btn : new View[]{r.btn1, r.btn2, r.btn3})
            if (btn.getVisibility() == View.VISIBLE) s.append('|').append(((android.widget.TextView) btn).getText());
        return s.toString();
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void serviceOrderListStatusesAndButtons() {
        String unpaid = api.saveServerOrder(body("peiId", "a2", "jiuId", "v1", "serverId", "s2", "specId", "s2a", "num", "1",
                "sex", "2", "serverTime", "2099-01-01 10:00", "payType", "1")).blockingFirst().result;
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rv = a.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 5);
        assertEquals("待付款|立即付款", label(rv, unpaid));
        assertEquals("已接单|查看护工|取消订单", label(rv, "so1"));
        assertEquals("服务中|确认完成|追加项目|申请售后", label(rv, "so2"));
        assertEquals("待评价|去评价|申请售后", label(rv, "so3"));
        assertEquals("售后拒绝|售后详情", label(rv, "so4"));
        assertTrue(allText(row(rv, "so1").getRoot()).contains("上门基础护理\n规格：1小时"));

        click(row(rv, unpaid).btn1);
        Intent pay = next(a, PayTypeActivity.class);
        assertEquals("1 " + unpaid, pay.getIntExtra("type", 0) + " " + pay.getStringExtra("orderId"));
        click(row(rv, "so1").btn1);
        ServicesManInfoActivity man = open(ServicesManInfoActivity.class, next(a, ServicesManInfoActivity.class));
        waitFor(() -> "李秀英".contentEquals(man.binding.name.getText()));
        click(row(rv, "so1").getRoot());
        ServicesOrderDetailActivity det = open(ServicesOrderDetailActivity.class, next(a, ServicesOrderDetailActivity.class));
        waitFor(() -> det.binding.text1.getText().toString().contains("FW202409200001"));
        click(row(rv, "so3").btn1);
        assertEquals("so3", ((ListBean) next(a, ServicesEvaluateActivity.class).getSerializableExtra("bean")).id);
        click(row(rv, "so4").btn2);
        TuiProgressActivity tp = open(TuiProgressActivity.class, next(a, TuiProgressActivity.class));
        waitFor(() -> allText(tp.binding.layout.recycler).contains("平台拒绝售后"));

        click(row(rv, "so2").btn1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvComfir));
        waitFor(() -> label(rv, "so2").equals("待评价|去评价|申请售后"));

        click(row(rv, "so1").btn3);
        ReasonTuikuanActivity r = open(ReasonTuikuanActivity.class, next(a, ReasonTuikuanActivity.class));
        click(r.binding.radiogroup.getChildAt(0));
        click(r.binding.btnSubmit);
        waitFor(() -> label(rv, "so1").equals("已取消"));

        click(row(rv, "so3").btn2);
        ServicesTuikuanActivity t = open(ServicesTuikuanActivity.class, next(a, ServicesTuikuanActivity.class));
        click(t.binding.btnSubmit);
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        click(t.binding.toReason);
        shadowOf(t).receiveResult(next(t, ReasonTuikuanActivity.class), 112, new Intent().putExtra("info", "质量问题"));
        t.binding.tvEditor.setText("护理员迟到");
        click(t.binding.btnSubmit);
        waitFor(() -> label(rv, "so3").equals("售后中|售后详情"));
        ListBean so3 = api.getServerOrderById(body("id", "so3")).blockingFirst().result;
        assertEquals("质量问题 护理员迟到", so3.tuiInfo + " " + so3.tuiContent);
    }
}
