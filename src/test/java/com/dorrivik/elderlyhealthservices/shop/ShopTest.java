/*
 * Drives the shop screens end to end under Robolectric against the app's api, checking what they
 * show and the data read back through the api. The flows covered are prices and stock in the spec
 * dialog, cart and buy-now orders with coupons, points and balance payment, address editing,
 * order-list statuses and buttons, and refund and after-sales steps. The helpers find the showing
 * dialog that holds a view, join TextView texts, fetch orders, place a one-line order and choose
 * an option in the picker dialog. Some tests edit the stored data through db() during the test, so
 * their expected figures depend on those edits as well as the starting data.
 */
package com.dorrivik.elderlyhealthservices.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.TestBase;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.*;
import com.dorrivik.elderlyhealthservices.ui.PayTypeActivity;
import com.dorrivik.elderlyhealthservices.ui.main.*;
import com.dorrivik.elderlyhealthservices.ui.mine.*;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.google.gson.JsonElement;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/**
 * A 3000dp-tall screen lets each RecyclerView lay out all of its rows, so getChildCount() can be
 * compared with the number of items, as in the checks for 3 or 5 rows.
 */
@Config(qualifiers = "h3000dp")
public class ShopTest extends TestBase {

    /**
     * ShadowDialog.getShownDialogs() also lists dialogs that were shown and later dismissed, so
     * isShowing() skips those. The first showing dialog that holds the id is returned, and an
     * AssertionError is thrown when no dialog holds it.
     */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        throw new AssertionError("no dialog");
    }

    /**
     * Joins the texts of the given views with single spaces, in the order the ids are passed; for
     * example text2 then tvNum gives "268 库存：10". Each id must be a TextView inside d.
     */
    static String text(Dialog d, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((TextView) d.findViewById(id)).getText());
        return b.toString();
    }

    /**
     * blockingFirst() waits for the first emission, so the order returned is already loaded.
     */
    ListBean order(String id) {
        return api.getProdOrderById(body("id", id)).blockingFirst().result;
    }

    /**
     * Takes entry 0 of the order list as the newest order, which relies on the api listing the
     * latest order first.
     */
    ListBean newestOrder() {
        return api.findProdOrderList(body()).blockingFirst().dataList.get(0);
    }

    /**
     * Places an order for one unit of p1 (spec p1a) at address a1 and returns its id, which
     * order() and the "id" extras take. In these tests payType "1" leaves the order unpaid, and
     * "3" pays it from the balance (500 − 199).
     */
    String newOrder(String payType) {
        Map<String, String> line = Map.of("prodId", "p1", "specId", "p1a", "num", "1");
        return api.saveProductOrder(body("addId", "a1", "payType", payType, "prods", Arrays.asList(line))).blockingFirst().result;
    }

    /** Picks option index in the options picker just opened and confirms it. */
    void pick(int index) {
        ArrayList<View> ok = new ArrayList<>();
        // Finds the 确定 button in the latest dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The button's parent is the button bar, and the bar's parent is the dialog root, whose
        // child 1 is the row of NumberPicker columns; only the first column is set.
        ViewGroup columns = (ViewGroup) ((ViewGroup) ok.get(0).getParent().getParent()).getChildAt(1);
        ((NumberPicker) columns.getChildAt(0)).setValue(index);
        // NumberPicker.setValue does not fire the value-change listener, so the second column
        // keeps its old values; that is enough for the one-column pickers used here.
        click(ok.get(0));
    }

    @Test
    public void goodsDialogSpecsStockBuyNowAndCart() {
        // With type 1 the mall lists 3 products, and the test waits until all 3 rows are bound.
        ShopMallActivity mall = open(ShopMallActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rv = mall.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 3);
        click(rowWith(rv, "铝合金折叠助行器"));
        GoodsDetailActivity g = open(GoodsDetailActivity.class, next(mall, GoodsDetailActivity.class));
        waitFor(() -> "铝合金折叠助行器".contentEquals(g.binding.title.getText()));
        click(g.binding.btnSubmit);
        // The spec dialog is found by its + button.
        Dialog d = dialogWith(R.id.btnJia);
        RecyclerView groups = d.findViewById(R.id.recycler);
        waitFor(() -> groups.getChildCount() == 2);
        // The default spec shows price 268 and stock 10; choosing 带轮款 switches to 328 and stock 5.
        assertEquals("268 库存：10", text(d, R.id.text2, R.id.tvNum));
        click(rowWith(groups, "带轮款"));
        assertEquals("328 库存：5", text(d, R.id.text2, R.id.tvNum));
        View jia = d.findViewById(R.id.btnJia);
        // Starting from 1, four taps bring the count to 5, the stock of 带轮款, and the fifth tap is
        // refused with 库存不足.
        for (int i = 0; i < 5; i++) click(jia);
        assertEquals("5 库存不足", text(d, R.id.countTv) + " " + toast());
        // Four taps bring the count back to 1, and the fifth is refused with the toast about not
        // going lower.
        for (int i = 0; i < 5; i++) click(d.findViewById(R.id.btnJian));
        assertEquals("1 宝贝不能再减少了哦！", text(d, R.id.countTv) + " " + toast());
        click(jia);
        // After one more + (count 2), btn2 buys at once, so the order screen receives a bean with
        // a single line at 328 × 2.
        click(d.findViewById(R.id.btn2));
        List<ListBean> one = ((ListBean) next(g, SubmitOrderShopActivity.class).getSerializableExtra("bean")).dataList;
        ListBean l = one.get(0);
        assertEquals("1 p3 p3b 带轮款 328 2", one.size() + " " + l.prodId + " " + l.specId + " " + l.specName + " " + l.price + " " + l.num);

        // two levels: 颜色 groups, 尺码 tags of the chosen colour
        GoodsDetailActivity g2 = open(GoodsDetailActivity.class, new Intent().putExtra("id", "p2"));
        waitFor(() -> g2.binding.title.length() > 0);
        click(g2.binding.btnSubmit);
        Dialog d2 = dialogWith(R.id.btnJia);
        RecyclerView colours = d2.findViewById(R.id.recycler), sizes = d2.findViewById(R.id.recycler1);
        waitFor(() -> sizes.getChildCount() == 2);
        // When the dialog opens, 黑色 is chosen, so its sizes 40 and 42 and the price 89 are shown.
        assertEquals("黑色\n酒红\n|40\n42\n|89", allText(colours) + "|" + allText(sizes) + "|" + text(d2, R.id.text2));
        click(rowWith(colours, "酒红"));
        idle();
        // Choosing 酒红 swaps the sizes for its one size, 37, and shows price 99 and stock 30.
        assertEquals("37\n|99 库存：30", allText(sizes) + "|" + text(d2, R.id.text2, R.id.tvNum));
        click(rowWith(colours, "黑色"));
        click(rowWith(sizes, "42")); // 1 of it in the seed cart, plus 2: one request, added to that line
        click(d2.findViewById(R.id.btnJia));
        // btn1 adds the chosen spec to the cart instead of buying.
        click(d2.findViewById(R.id.btn1));
        waitFor(() -> "3".equals(api.getCartList(body()).blockingFirst().dataList.get(0).num));
        ShopCartActivity cart = open(ShopCartActivity.class, next(g2, ShopCartActivity.class));
        waitFor(() -> cart.binding.layout.recycler.getChildCount() == 1);
        // The cart row for 黑色,42 shows the unit price and the merged quantity, 3.
        assertTrue(allText(rowWith(cart.binding.layout.recycler, "黑色,42")).contains("￥89\nx3"));
    }

    @Test
    public void cartOrderWithBestCouponPointsAndBalancePay() {
        // Adds 2 units of p2c, so the cart holds 2 rows: the starting 黑色,42 line at 89 and this
        // one at 99.
        api.addCartProd(body("prodId", "p2", "specId", "p2c", "num", "2")).blockingFirst();
        ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
        RecyclerView rv = cart.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 2);
        // Submitting with no row ticked is refused.
        says(cart.binding.btnSubmit, "请选择商品");
        for (int i = 0; i < 2; i++) click(rv.getChildAt(i).findViewById(R.id.checkbox));
        click(cart.binding.btnSubmit);
        SubmitOrderShopActivity s = open(SubmitOrderShopActivity.class, next(cart, SubmitOrderShopActivity.class));
        ActivitySubmitOrderShopBinding b = s.binding;
        // 89×1 + 99×2 = 287; best usable shop coupon mc2 (满50减5) → 282
        waitFor(() -> "合计￥282".contentEquals(b.tvPrice.getText()) && b.name.getText().toString().startsWith("张建国"));
        // The count on ckb is 1 + 2 = 3 units.
        assertEquals("共3件 -￥5", b.ckb.getText() + " " + b.text1.getText());
        // line estimates: 5/287 = 0.017 → 89×0.983 = 87.487 → 87.49, 99×0.983 = 97.317 → 97.32
        String lines = allText(b.recycler);
        assertTrue(lines, lines.contains("预估价格：￥87.49") && lines.contains("预估价格：￥97.32"));
        // 1500 points at param 12 = 100 a yuan take 15 more → 267
        waitFor(() -> {
            // setChecked(true) on a box that is already checked fires no change, so the box is
            // turned off and on at each poll until the points data has loaded and the total takes
            // it into account.
            b.checkbox.setChecked(false);
            b.checkbox.setChecked(true);
            return "合计￥267".contentEquals(b.tvPrice.getText());
        });
        // rbPay1 pays from the balance: 500 − 267 leaves the 233 checked below.
        click(b.rbPay1);
        click(b.btnSubmit);
        waitFor(s::isFinishing);
        Intent ps = next(s, PaySuccessActivity.class);
        assertEquals("2 267", ps.getIntExtra("type", 0) + " " + ps.getStringExtra("money"));
        assertTrue(allText(open(PaySuccessActivity.class, ps).binding.getRoot()).contains("￥267"));
        ListBean o = newestOrder();
        // The order is paid at 267 with all 1500 points used, and both ordered lines are removed
        // from the cart.
        assertEquals("233 11 267 1500 0", balance() + " " + o.status + " " + money(o.dactMoney) + " " + o.integral
                + " " + api.getCartList(body()).blockingFirst().dataList.size());
    }

    @Test
    public void buyNowPicksAddressAndCouponOrNoneThenWechatStaysUnpaid() {
        // Claims c4, the 满300减40 coupon, so that two coupons can be chosen.
        api.receiveCoupon(body("id", "c4")).blockingFirst();
        // Adds a second address, not set as default, so the order still opens with the default
        // one.
        api.saveProductAddress(body("name", "王桂兰", "phone", "13911112222", "isDefault", "0")).blockingFirst();
        // Reuses the starting cart line (黑色,42 at 89) with 4 units as a buy-now bean for p2, a
        // total of 89 × 4 = 356.
        ListBean line = api.getCartList(body()).blockingFirst().dataList.get(0), p2 = new ListBean(); // 黑色,42 at 89
        line.num = "4";
        p2.id = "p2";
        p2.dataList.add(line);
        SubmitOrderShopActivity s = open(SubmitOrderShopActivity.class, new Intent().putExtra("bean", p2));
        ActivitySubmitOrderShopBinding b = s.binding;
        waitFor(() -> "合计￥316".contentEquals(b.tvPrice.getText())); // 356 − 40 (满300减40 beats 满50减5)

        pickIn(s, b.text1, MyJuanSelectActivity.class, j -> {
            waitFor(() -> j.binding.layout.recycler.getChildCount() == 2);
            click(rowWith(j.binding.layout.recycler, "满50可用"));
        });
        // With the 满50 coupon the total is 356 − 5 = 351.
        assertEquals("合计￥351 -￥5", b.tvPrice.getText() + " " + b.text1.getText());
        // Submitting the coupon screen with nothing chosen clears the coupon: the total is back to
        // 356 and the coupon text is empty.
        pickIn(s, b.text1, MyJuanSelectActivity.class, j -> click(j.binding.btnSubmit));
        assertEquals("合计￥356|", b.tvPrice.getText() + "|" + b.text1.getText());
        waitFor(() -> { // points take 15, then a coupon leaving under one yuan leaves no points due
            b.checkbox.setChecked(false);
            b.checkbox.setChecked(true);
            return "合计￥341".contentEquals(b.tvPrice.getText());
        });
        // Raises c4's amount in the stored data to 355.5, so that applying it leaves 356 − 355.5 =
        // 0.5.
        for (JsonElement c : db().getAsJsonArray("myCoupons"))
            if (c.getAsJsonObject().get("couponId").getAsString().equals("c4")) c.getAsJsonObject().addProperty("money", "355.5");
        pickIn(s, b.text1, MyJuanSelectActivity.class, j -> {
            waitFor(() -> j.binding.layout.recycler.getChildCount() == 2);
            click(rowWith(j.binding.layout.recycler, "满300可用"));
        });
        // The points deduction is dropped as well, so the total is 0.5 and not 341 − 355.5.
        assertEquals("合计￥0.5", b.tvPrice.getText().toString());

        pickIn(s, b.layout1, MyAddressActivity.class, m -> {
            waitFor(() -> m.binding.layout.recycler.getChildCount() == 2);
            click(rowWith(m.binding.layout.recycler, "王桂兰"));
        });
        // The chosen address shows the name and phone separated by two spaces.
        assertEquals("王桂兰  13911112222", b.name.getText().toString());
        // No payment option is clicked before submitting.
        click(b.btnSubmit);
        waitFor(s::isFinishing);
        ListBean o = newestOrder();
        // The order stays at status 10 with 0.5 due and no points used, under the newly chosen
        // name, and the balance is still 500.
        assertEquals("10 0.5 0 王桂兰 500", o.status + " " + money(o.dactMoney) + " " + o.integral + " " + o.name + " " + balance());
    }

    @Test
    public void addressNewEditDeleteWithChecksInOrder() {
        SharePrefUtil.saveString("lat", "34.7803771");
        SharePrefUtil.saveString("lng", "113.6582208");
        // With type 1 the list starts with one address, 张建国.
        MyAddressActivity list = open(MyAddressActivity.class, new Intent().putExtra("type", 1));
        RecyclerView rv = list.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 1);
        click(list.binding.btnSubmit);
        AddAddressActivity add = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        ActivityAddAddressBinding b = add.binding;
        // The checks run in a fixed order: location, consignee, phone, then phone format. Each
        // says() call expects only the first unmet check to be reported.
        says(b.btnSubmit, "请选择地址");
        pickIn(add, b.text4, LocationActivity.class, l -> {
            l.binding.text1.setText("河南省");
            l.binding.text2.setText("郑州市");
            l.binding.text3.setText("二七区");
            l.binding.text4.setText("人民路1号");
            click(l.binding.btnSubmit);
        });
        // The location screen's province, city and district come back joined with spaces into
        // text4, and the street into text5.
        assertEquals("河南省 郑州市 二七区|人民路1号", b.text4.getText() + "|" + b.text5.getText());
        says(b.btnSubmit, "请填写收货人");
        b.text1.setText("李四");
        says(b.btnSubmit, "请填写联系电话");
        b.text2.setText("12912345678"); // 11 digits, but no mobile prefix
        says(b.btnSubmit, "请填写正确联系电话");
        b.text2.setText("13912345678");
        // Ticking the box makes the new address the default, and 张建国 then loses the 默认 mark.
        b.checkbox.setChecked(true);
        click(b.btnSubmit);
        waitFor(() -> rv.getChildCount() == 2);
        assertTrue(allText(rowWith(rv, "李四")).contains("默认"));
        assertFalse(allText(rowWith(rv, "张建国")).contains("默认"));

        // Tapping a row opens the same form filled in for editing.
        click(rowWith(rv, "李四"));
        AddAddressActivity edit = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        assertEquals("李四", edit.binding.text1.getText().toString());
        edit.binding.text1.setText("李四海");
        click(edit.binding.btnSubmit);
        waitFor(() -> allText(rv).contains("李四海"));
        click(rowWith(rv, "李四海"));
        AddAddressActivity del = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        click(del.binding.delete);
        confirm();
        // Deleting needs the confirm dialog; afterwards the list is back to one row and the form
        // closes.
        waitFor(() -> rv.getChildCount() == 1 && del.isFinishing());

        // Type 2 relabels the name field to 联系人 and shows its own toast. Here phone and location
        // are filled first, so only the name check fails.
        AddAddressActivity pei = open(AddAddressActivity.class, new Intent().putExtra("type", 2));
        pei.binding.text2.setText("13912345678");
        pickIn(pei, pei.binding.text4, LocationActivity.class, l -> click(l.binding.btnSubmit));
        click(pei.binding.btnSubmit);
        assertEquals("联系人|请填写联系人", pei.binding.text.getText() + "|" + toast());
        pei.binding.text1.setText("赵六");
        click(pei.binding.btnSubmit);
        waitFor(pei::isFinishing);
        // The type 2 address is stored apart from the shipping list and is read back through
        // getCustPeiAddress.
        assertEquals(2, api.getCustPeiAddress(body()).blockingFirst().dataList.size());
    }

    @Test
    public void shopOrderListStatusesAndButtons() {
        String unpaid = order(newOrder("1")).orderNo, paid = order(newOrder("3")).orderNo; // balance 500 − 199
        for (JsonElement e : db().getAsJsonArray("prodOrders")) // po3's line refunded (an admin step)
            if (e.getAsJsonObject().get("id").getAsString().equals("po3"))
                e.getAsJsonObject().getAsJsonArray("subs").get(0).getAsJsonObject().addProperty("status", "3");
        // Type 2 lists the 2 new orders and the 3 starting orders, 5 rows in all.
        MyOrderActivity a = open(MyOrderActivity.class, new Intent().putExtra("type", 2));
        RecyclerView rv = a.binding.layout.recycler;
        waitFor(() -> rv.getChildCount() == 5);
        StringBuilder all = new StringBuilder();
        for (String no : new String[]{unpaid, paid, "SC202409210001", "SC202409150002", "SC202409080003"}) all.append(label(rv, no)).append(' ');
        // Each label gives the status followed by that row's button texts: unpaid, awaiting
        // shipment, awaiting receipt, awaiting review, and after-sales.
        assertEquals("待付款|支付订单|取消订单 待发货|取消订单 待收货|确认收货|联系客服 待评价|立即评价|申请售后 售后订单|售后详情 ", all.toString());
        // The line of po3 that was marked refunded above shows 退款成功.
        assertTrue(allText(row(rv, "SC202409080003").recycler).contains("退款成功"));

        click(row(rv, unpaid).btn1);
        Intent pi = next(a, PayTypeActivity.class);
        // PayTypeActivity gets type 2 and the order's price formatted to two decimals.
        assertEquals("2 199.00", pi.getIntExtra("type", 0) + " " + pi.getStringExtra("price"));
        PayTypeActivity pay = open(PayTypeActivity.class, pi);
        click(pay.binding.rbPay1);
        click(pay.binding.btnSubmit);
        waitFor(() -> label(rv, unpaid).equals("待发货|取消订单"));
        // Paying from the balance takes 301 − 199 = 102.
        assertEquals("199.00 102", next(pay, PaySuccessActivity.class).getStringExtra("money") + " " + balance());
        click(row(rv, paid).btn3);
        confirm();
        waitFor(() -> label(rv, paid).equals("已取消"));
        // Cancelling the paid order returns its 199: 102 + 199 = 301.
        assertEquals("301", balance());

        // With no WeChat client on the test device, this button only shows a toast.
        says(row(rv, "SC202409210001").btn2, "您还未安装微信客户端");
        click(row(rv, "SC202409210001").btn1);
        confirm();
        // Confirming receipt moves the order to awaiting review.
        waitFor(() -> label(rv, "SC202409210001").equals("待评价|立即评价|申请售后"));
        click(row(rv, "SC202409150002").btn2);
        ShopEvaluteActivity ev = open(ShopEvaluteActivity.class, next(a, ShopEvaluteActivity.class));
        ev.binding.content.setText("鞋子很暖和");
        click(ev.binding.btnSubmit);
        // After the review is submitted the row shows 交易成功 with no buttons.
        waitFor(() -> label(rv, "SC202409150002").equals("交易成功"));

        click(row(rv, "SC202409210001").btn3);
        // The line-refund dialog is found by its close button.
        RecyclerView lines = dialogWith(R.id.ivClose).findViewById(R.id.recycler);
        waitFor(() -> lines.getChildCount() == 1);
        TextView btn = lines.getChildAt(0).findViewById(R.id.btn);
        assertEquals("退款", btn.getText().toString());
        click(btn);
        Intent ti = next(a, ShopTuikuanActivity.class);
        ListBean tb = (ListBean) ti.getSerializableExtra("bean");
        // The order is po1, and the refund ratio passed as "bili" is formatted with six decimals:
        // 1.000000 for a full refund.
        assertEquals("po1 po1s1 1.000000", tb.id + " " + tb.subs.get(0).subId + " " + ti.getStringExtra("bili"));

        click(row(rv, "SC202409080003").btn2);
        ShopShouhou1Activity sh = open(ShopShouhou1Activity.class, next(a, ShopShouhou1Activity.class));
        waitFor(() -> sh.binding.layout.recycler.getChildCount() == 1);
        click(sh.binding.layout.recycler.getChildAt(0));
        Intent si = next(sh, ShopShouhouActivity.class);
        // The after-sales list opens refund r1 of po3.
        assertEquals("po3 r1", si.getStringExtra("id") + " " + ((ListBean) si.getSerializableExtra("bean")).refundId);
    }

    @Test
    public void refundOneLineWithReasonPicturesAndChecksInOrder() throws Exception {
        ShopOrderDetailActivity none = open(ShopOrderDetailActivity.class, new Intent().putExtra("id", newOrder("3")));
        waitFor(() -> none.binding.recycler.getChildCount() == 1);
        // A freshly paid order awaiting shipment shows no refund button on its line.
        assertEquals(View.GONE, none.binding.recycler.getChildAt(0).findViewById(R.id.btn).getVisibility()); // 待发货

        ShopOrderDetailActivity det = open(ShopOrderDetailActivity.class, new Intent().putExtra("id", "po2"));
        RecyclerView lines = det.binding.recycler;
        waitFor(() -> lines.getChildCount() == 1);
        TextView btn = lines.getChildAt(0).findViewById(R.id.btn);
        assertEquals("退款", btn.getText().toString());
        click(btn);
        ShopTuikuanActivity t = open(ShopTuikuanActivity.class, next(det, ShopTuikuanActivity.class));
        ActivityShopTuikuanBinding b = t.binding;
        assertEquals("￥173.00", b.tvPrice2.getText().toString()); // 89×2 goods, 173 paid: 178 × 173/178
        says(b.btnSubmit, "请选择退款方式");
        click(b.tvType);
        // Option 1 of the refund type picker is 退货退款.
        pick(1);
        says(b.btnSubmit, "收货状态");
        click(b.tvState);
        // Option 1 of the receipt picker is 已收到货.
        pick(1);
        says(b.btnSubmit, "请选择原因");
        pickIn(t, b.toReason, ReasonTuikuanActivity.class, r -> {
            // The fourth reason is 质量问题.
            click(r.binding.radiogroup.getChildAt(3));
            click(r.binding.btnSubmit);
        });
        says(b.btnSubmit, "请上传图片");
        assertEquals("退货退款 已收到货 质量问题", b.tvType.getText() + " " + b.tvState.getText() + " " + b.toReason.getText());

        RecyclerView grid = b.recycler;
        // The image grid starts with a single add cell.
        waitFor(() -> grid.getChildCount() == 1);
        click(grid.getChildAt(0));
        confirm(); // the storage prompt
        // The picker's start intent is taken so that a result can be returned for it.
        Intent pick = shadowOf(t).getNextStartedActivity();
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LocalMedia m = new LocalMedia();
            m.setCompressPath(png(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).getPath());
            media.add(m);
        }
        // Returns 3 small PNG files as the compressed images of the selection.
        shadowOf(t).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, media));
        waitFor(() -> ((BaseAdapter<?, ?>) grid.getAdapter()).getData().size() == 3);
        assertEquals(3, grid.getAdapter().getItemCount()); // no add cell past 3
        b.tvEditor.setText("鞋底开胶");
        click(b.btnSubmit);
        waitFor(t::isFinishing);
        assertTrue(allText(open(TuiSuccessActivity.class, next(t, TuiSuccessActivity.class)).binding.getRoot()).contains("退款申请已提交"));
        ListBean rf = api.getRefundList(body("orderId", "po2")).blockingFirst().dataList.get(0);
        // The refund is stored as type 2 with 3 images, 173.00 and status 4, and the order moves
        // to status 15.
        assertEquals("2 质量问题 鞋底开胶 3 173.00 4 15", rf.type + " " + rf.tuiInfo + " " + rf.tuiContent + " " + rf.tuiImgs.size()
                + " " + rf.tuiMoney + " " + rf.status + " " + order("po2").status);
        // The order detail's line button now reads 退款中.
        waitFor(() -> "退款中".contentEquals(((TextView) lines.getChildAt(0).findViewById(R.id.btn)).getText()));
    }

    /** The order's refund list (售后详情), its one row opened. */
    ShopShouhouActivity afterSales(String orderId) {
        ShopShouhou1Activity l = open(ShopShouhou1Activity.class, new Intent().putExtra("id", orderId));
        // Each order here has one refund, so the list has one row.
        waitFor(() -> l.binding.layout.recycler.getChildCount() == 1);
        click(l.binding.layout.recycler.getChildAt(0));
        return open(ShopShouhouActivity.class, next(l, ShopShouhouActivity.class));
    }

    @Test
    public void afterSalesTimelineResubmitCourierAndCancel() {
        ShopShouhouActivity s = afterSales("po3");
        ActivityShopShouhouBinding b = s.binding;
        // The timeline has 2 entries, and one of them is the shop's rejection with its reason.
        waitFor(() -> b.recycler1.getChildCount() == 2);
        assertTrue(allText(b.recycler1).contains("商家拒绝退款\n2024-09-13 09:00:00\n原因：商品已使用，影响二次销售"));
        // btnSubmit offers resubmission, and btnSubmit2 is hidden (8 is View.GONE).
        assertEquals("商品与描述不符|1件|￥268.00|r1|重新提交|8", b.tv1.getText() + "|" + b.tv3.getText() + "|" + b.tv4.getText()
                + "|" + b.tv5.getText() + "|" + b.btnSubmit.getText() + "|" + b.btnSubmit2.getVisibility());
        click(b.btnSubmit);
        Intent ti = next(s, ShopTuikuanActivity.class);
        // The resubmit form shows the refund amount taken from the original request.
        assertEquals("￥268.00", open(ShopTuikuanActivity.class, ti).binding.tvPrice2.getText().toString());
        ShopOrderItemAdapter items = (ShopOrderItemAdapter) b.recycler2.getAdapter(); // a row rebound for another item
        StringBuilder shown = new StringBuilder();
        // Rebinds the first row with status 3 and then status 1, reading tvStatus after each. This
        // checks that a reused row clears 退款成功 when the new status has no label.
        for (String st : new String[]{"3", "1"}) {
            items.getData().get(0).status = st;
            items.loadData(items.getData());
            idle();
            shown.append(ItemShopOrderItemBinding.bind(b.recycler2.getChildAt(0)).tvStatus.getText()).append('|');
        }
        assertEquals("退款成功||", shown.toString());

        for (String o : new String[]{"po2", "po1"}) {
            // Files a return-and-refund request for line s1 of the order directly through the api,
            // so the after-sales screen opens on it.
            api.addProdOrderRefund(body("orderId", o, "type", "2", "issh", "1", "tuiInfo", "质量问题", "tuiImg", "x",
                    "subIds", Arrays.asList(o + "s1"))).blockingFirst();
            ShopShouhouActivity s2 = afterSales(o);
            ActivityShopShouhouBinding b2 = s2.binding;
            // The screen shows the return address, which names the after-sales department.
            assertTrue(b2.text.getText().toString().contains("颐康到家售后部"));
            if (o.equals("po2")) {
                // For po2 the courier company and the tracking number are checked in that order
                // before the form is sent.
                says(b2.btnSubmit, "请填写快递公司");
                b2.tvEdit1.setText("顺丰速运");
                says(b2.btnSubmit, "请填写快递单号");
                b2.tvEdit2.setText("SF123");
                click(b2.btnSubmit);
            } else {
                // For po1 the second button is used instead.
                click(b2.btnSubmit2);
            }
            waitFor(s2::isFinishing);
        }
        ListBean r2 = api.getRefundList(body("orderId", "po2")).blockingFirst().dataList.get(0);
        ListBean r1 = api.getRefundList(body("orderId", "po1")).blockingFirst().dataList.get(0);
        // po2's refund moves to status 5 with the courier details saved; po1's refund moves to 7
        // and the order to status 12.
        assertEquals("5 顺丰速运 SF123|7 12", r2.status + " " + r2.kdname + " " + r2.kdno + "|" + r1.status + " " + order("po1").status);
    }
}
