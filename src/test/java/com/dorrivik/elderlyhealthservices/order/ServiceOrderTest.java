/*
 * Robolectric tests for ordering a home service and handling service orders afterwards. submit()
 * opens the order form with the service and spec chosen earlier, and the tests check how the price
 * is built from the chosen count, the best coupon and points, then which pick-ups (address,
 * visitor, time) are required and how the pay choice affects balance and order status. The list
 * test creates one unpaid and one paid order next to four seeded ones, checks each status label
 * and button set, then follows each button into its screen and confirms the server state it
 * changes, including the refund to the balance when a paid order is cancelled.
 */
package com.dorrivik.elderlyhealthservices.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySubmitOrderServicesBinding;
import com.dorrivik.elderlyhealthservices.ui.PayTypeActivity;
import com.dorrivik.elderlyhealthservices.ui.main.*;
import com.dorrivik.elderlyhealthservices.ui.mine.*;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * All reads and writes go through the fake backend that TestBase exposes as api and db(), so each
 * test sees the seeded orders, coupons and balance.
 */
public class ServiceOrderTest extends TestBase {

    /** The bean MyServicesDetailActivity hands on: the service with the chosen spec's price. */
    SubmitOrderServicesActivity submit(String specId, String specName, String price) {
        // The service is fetched from the backend and its price replaced by the spec's price,
        // since the form prices by the bean's price field.
        ListBean s1 = api.getServerDetailById(body("id", "s1")).blockingFirst().result;
        s1.price = price;
        return open(SubmitOrderServicesActivity.class, new Intent().putExtra("bean", s1)
                .putExtra("specId", specId).putExtra("specName", specName).putExtra("number", "1"));
    }

    static String price(ActivitySubmitOrderServicesBinding b) {
        return b.price.getText().toString();
    }

    void pickVisitor(Activity a, View opener, String name) {
        // pickIn opens the visitor list from the opener and runs the block inside it; there are
        // two visitors, and clicking one returns it to the form.
        pickIn(a, opener, VisitorActivity.class, v -> {
            waitFor(() -> v.binding.layout.recycler.getChildCount() == 2);
            click(rowWith(v.binding.layout.recycler, name));
        });
    }

    ListBean newestOrder() {
        // The first row of the order list is taken as the order just submitted.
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
        // Two units: 2 × 150 − 10 − 15 = 275; the coupon and points stay applied.
        click(b.btnJia);
        assertEquals("实付：275", price(b)); // 300 − 10 − 15
        click(b.btnJian);
        // At a count of 1 the minus button refuses and shows a toast instead of going to zero.
        says(b.btnJian, "宝贝不能再减少了哦！");
        assertEquals("1 实付：125", b.countTv.getText() + " " + price(b));

        pickVisitor(a, b.layout2, "王桂兰");
        assertTrue(b.info.getText().toString().startsWith("王桂兰"));
        // The time field opens a date and time dialog; month index 0 shows as 01 and the fields
        // are joined as date then hour:minute.
        click(b.text4);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2099, 0, 2);
        ((TimePicker) d.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) d.findViewById(R.id.timePicker)).setMinute(30);
        confirm();
        assertEquals("2099-01-02 09:30", b.text4.getText().toString());
        click(b.rb2);
        // The first pay option pays from the balance, so the order is paid at once and the pay
        // success screen opens.
        click(b.rbPay1);
        click(b.btnSubmit);
        waitFor(a::isFinishing);
        Intent ps = next(a, PaySuccessActivity.class);
        assertEquals("125", ps.getStringExtra("money"));
        assertTrue(allText(open(PaySuccessActivity.class, ps).binding.getRoot()).contains("￥125"));
        ListBean o = newestOrder();
        // 500 − 125 = 375 is left, the order has status 11 and the actual paid money is 125.
        assertEquals("375 11 125", balance() + " " + o.status + " " + money(o.dactMoney));
        // The order keeps the spec, count, visitor and time chosen on the form and records the
        // 1500 points used.
        assertEquals("s1b 1 1 2099-01-02 09:30 王桂兰 1500", o.specId + " " + o.num + " " + o.sex + " " + o.serverTime + " " + o.jiuName + " " + o.integral);
    }

    @Test
    public void submitChecksAddressThenVisitorAndWechatLeavesOrderUnpaid() {
        for (String k : new String[]{"peiAddrs", "visitors"}) // a user with no default address or visitor
            for (JsonElement e : db().getAsJsonArray(k)) e.getAsJsonObject().addProperty("isDefault", "0");
        SubmitOrderServicesActivity a = submit("s1a", "1小时", "80");
        ActivitySubmitOrderServicesBinding b = a.binding;
        // The points label mentioning 1500 shows the user's points have loaded, so the first check
        // sees required fields and not a loading state.
        waitFor(() -> b.checkbox.getText().toString().contains("1500"));
        // Without a default address the first check names the address field's own label.
        says(b.btnSubmit, "请选择" + b.btn1.getText());

        // The first stored address is kept to compare with the order's pickup name later.
        ListBean addr = api.getCustPeiAddress(body()).blockingFirst().dataList.get(0);
        pickIn(a, b.btn1, MyAddressActivity.class, m -> {
            // The address list is opened with type 2, and clicking its only row returns that
            // address to the form.
            assertEquals(2, m.getIntent().getIntExtra("type", 0));
            waitFor(() -> m.binding.layout.recycler.getChildCount() == 1);
            click(m.binding.layout.recycler.getChildAt(0));
        });
        says(b.btnSubmit, "请选择下单人");
        // Neither refusal created an order: the list still has its four seeded ones.
        assertEquals(4, api.findServerOrderList(body()).blockingFirst().dataList.size());

        pickVisitor(a, b.btn2, "张建国");
        // 80 − 15 points = 65; the default coupon needs 100, so it does not apply to 80.
        waitFor(() -> { // points take 15, then a coupon leaving under one yuan leaves no points due
            b.checkbox.setChecked(false);
            b.checkbox.setChecked(true);
            return price(b).equals("实付：65");
        });
        // The coupon is changed in the store to need only 50 and take 79.5, so it becomes usable
        // on 80.
        for (JsonElement c : db().getAsJsonArray("myCoupons"))
            if (c.getAsJsonObject().get("id").getAsString().equals("mc1")) {
                c.getAsJsonObject().addProperty("manMoney", "50");
                c.getAsJsonObject().addProperty("money", "79.5");
            }
        pickIn(a, b.text1, MyJuanSelectActivity.class, j -> {
            waitFor(() -> j.binding.layout.recycler.getChildCount() == 1);
            click(j.binding.layout.recycler.getChildAt(0));
        });
        // 80 − 79.5 = 0.5; less than one yuan is left, so no points are used.
        assertEquals("实付：0.5", price(b));
        click(b.btnSubmit);
        // Submitting with the default pay choice leaves the order unpaid: status 10, balance 500,
        // 0.5 due and no points used.
        waitFor(a::isFinishing);
        ListBean o = newestOrder();
        assertEquals("10 s1a " + addr.name + " 500 0.5 0", o.status + " " + o.specId + " " + o.peiName + " " + balance()
                + " " + money(o.dactMoney) + " " + o.integral);
    }

    /**
     * The four seeded order numbers, matched to the rows by label() and row().
     */
    static final String SO1 = "FW202409200001", SO2 = "FW202409180002", SO3 = "FW202409100003", SO4 = "FW202409010004";

    @Test
    @Config(qualifiers = "h3000dp")
    public void serviceOrderListStatusesAndButtons() {
        // Pay type 1 leaves this order unpaid; pay type 3 below takes its price from the balance,
        // which drops to 380.
        String unpaid = api.saveServerOrder(body("peiId", "a2", "jiuId", "v1", "serverId", "s2", "specId", "s2a", "num", "1",
                "sex", "2", "serverTime", "2099-01-01 10:00", "payType", "1")).blockingFirst().result;
        String no = api.getServerOrderById(body("id", unpaid)).blockingFirst().result.orderNo;
        String paid = api.saveServerOrder(body("peiId", "a2", "jiuId", "v1", "serverId", "s2", "specId", "s2a", "num", "1",
                "sex", "2", "serverTime", "2099-01-01 10:00", "payType", "3")).blockingFirst().result;
        String paidNo = api.getServerOrderById(body("id", paid)).blockingFirst().result.orderNo;
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rv = a.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 6);
        StringBuilder all = new StringBuilder();
        // Each label is a status plus its buttons joined by "|", in the order created unpaid,
        // created paid, then the four seeded orders.
        for (String n : new String[]{no, paidNo, SO1, SO2, SO3, SO4}) all.append(label(rv, n)).append(' ');
        assertEquals("待付款|立即付款 待派单|取消订单 已接单|查看护工|取消订单 服务中|确认完成|追加项目|申请售后 待评价|去评价|申请售后 售后拒绝|售后详情 ", all.toString());
        assertTrue(allText(row(rv, SO1).getRoot()).contains("上门基础护理\n规格：1小时"));

        // For an unpaid order, the first button opens pay type selection with the order's id.
        click(row(rv, no).btn1);
        Intent pay = next(a, PayTypeActivity.class);
        assertEquals("1 " + unpaid, pay.getIntExtra("type", 0) + " " + pay.getStringExtra("orderId"));
        // On an accepted order, the first button shows the assigned worker and a row click opens
        // the order detail.
        click(row(rv, SO1).btn1);
        ServicesManInfoActivity man = open(ServicesManInfoActivity.class, next(a, ServicesManInfoActivity.class));
        waitFor(() -> "李秀英".contentEquals(man.binding.name.getText()));
        click(row(rv, SO1).getRoot());
        ServicesOrderDetailActivity det = open(ServicesOrderDetailActivity.class, next(a, ServicesOrderDetailActivity.class));
        waitFor(() -> det.binding.text1.getText().toString().contains("FW202409200001"));
        click(row(rv, SO3).btn1);
        assertEquals("so3", ((ListBean) next(a, ServicesEvaluateActivity.class).getSerializableExtra("bean")).id);
        click(row(rv, SO4).btn2);
        TuiProgressActivity tp = open(TuiProgressActivity.class, next(a, TuiProgressActivity.class));
        waitFor(() -> allText(tp.binding.layout.recycler).contains("平台拒绝售后"));

        // Confirming completion moves the order to waiting for a review, with review and
        // after-sale buttons.
        click(row(rv, SO2).btn1);
        confirm();
        waitFor(() -> label(rv, SO2).equals("待评价|去评价|申请售后"));

        // a paid order waiting for dispatch is cancelled with a reason: its money returns to the balance
        assertEquals("380", balance());
        // The third button on a waiting order asks for a reason; picking the first one cancels it
        // and returns 120, so the balance goes from 380 to 500.
        click(row(rv, paidNo).btn3);
        ReasonTuikuanActivity r = open(ReasonTuikuanActivity.class, next(a, ReasonTuikuanActivity.class));
        click(r.binding.radiogroup.getChildAt(0));
        click(r.binding.btnSubmit);
        waitFor(() -> label(rv, paidNo).equals("已取消"));
        assertEquals("500", balance());

        click(row(rv, SO3).btn2);
        ServicesTuikuanActivity t = open(ServicesTuikuanActivity.class, next(a, ServicesTuikuanActivity.class));
        // The after-sale form needs a reason first; the reason screen's result arrives with
        // request code 112 and an "info" extra.
        says(t.binding.btnSubmit, "请选择原因");
        click(t.binding.toReason);
        shadowOf(t).receiveResult(next(t, ReasonTuikuanActivity.class), 112, new Intent().putExtra("info", "质量问题"));
        t.binding.tvEditor.setText("护理员迟到");
        click(t.binding.btnSubmit);
        waitFor(() -> label(rv, SO3).equals("售后中|售后详情"));
        ListBean so3 = api.getServerOrderById(body("id", "so3")).blockingFirst().result;
        // Both the chosen reason and the typed details are stored on the order, which then shows
        // as in after-sale.
        assertEquals("质量问题 护理员迟到", so3.tuiInfo + " " + so3.tuiContent);
    }
}
