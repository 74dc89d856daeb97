/*
 * Builds the shop checkout screen from the cart bean passed in the intent, shows a price total
 * that updates live, submits the order and starts payment. `init` fills the list and fires four
 * server requests. Their responses fill in points, the points rate, a default address and an
 * automatically chosen best coupon. `initPrice` is the single place that derives `totalPrice`,
 * `orderPrice` and `integral` from the adapter rows, the coupon and the points checkbox.
 * Submitting posts an order, and `payMoney` routes the reply to Alipay, WeChat or balance. Every
 * path ends in a `PayEvent` that `onMessageEvent` turns into the success screen or a plain close.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.PayEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySubmitOrderShopBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.mine.MyAddressActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyJuanSelectActivity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//下单--商城
public class SubmitOrderShopActivity extends BaseActivity<ActivitySubmitOrderShopBinding> {
    /**
     * Row list of the order items. `initPrice` reads its data as the source of quantities and
     * prices.
     */
    ShopOrderItemAdapter adapter;

    /**
     * Order bean from the intent extra "bean". Its `dataList` holds the items and is sent as
     * "prods".
     */
    private ListBean listBean;
    /**
     * Selected address id (required before submit) and selected coupon id (empty or null when
     * none).
     */
    private String addId, couponId;

    /**
     * Coupon amount as a decimal string. `initPrice` subtracts it from the total, so it must stay
     * "0" rather than null when no coupon is used.
     */
    private String couponMoney = "0";
    /**
     * `payType` is "1", "2" or "3", set by the radio group and dispatched on in `payMoney`. The
     * three prices are decimal strings rewritten by `initPrice`.
     */
    private String payType = "1", totalPrice, orderPrice = "0", integral;
    /**
     * Point balance and points-per-unit rate, filled asynchronously. While either is 0,
     * `initPrice` applies no point deduction.
     */
    private int totalIntegral = 0, bili = 0;

    @Override
    protected ActivitySubmitOrderShopBinding getBinding() {
        return ActivitySubmitOrderShopBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("下单页面");

        listBean = (ListBean) getIntent().getSerializableExtra("bean");

        adapter = new ShopOrderItemAdapter();
        adapter.setType(2);
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows must be added before `initPrice`, which sums `adapter.getData()`. `initPrice` must
        // in turn run before `findCouponList`'s response compares against `totalPrice`.
        adapter.addData(listBean.dataList);

        // The points and rate replies only store values. They take effect the next time
        // `initPrice` runs, for example on a checkbox toggle or a coupon change.
        findIntegralInfoList();
        getParam();
        initPrice();
        getProdAddress();
        findCouponList();
    }

    @Override
    public void initListener() {
        binding.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling point deduction recomputes `integral` and `orderPrice` from scratch.
                initPrice();
            }
        });
        binding.layout1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MyAddressActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isSelect", true);
            // The request code 112 is matched in `onActivityResult`, together with result code
            // 112, to read the chosen address.
            startActivityForResult(intent, 112);
        });
        binding.text1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MyJuanSelectActivity.class);
            intent.putExtra("type", 2);
            // The current total and coupon id are passed so the selector can work against this
            // order. The result comes back under request code 113.
            intent.putExtra("totalPrice", totalPrice);
            intent.putExtra("couponId", couponId);
            startActivityForResult(intent, 113);
        });
        binding.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbWechat:
                        payType = "1";
                        break;
                    case R.id.rbAlipay:
                        payType = "2";
                        break;
                    case R.id.rbPay1:
                        payType = "3";
                        break;
                }
            }
        });
        binding.btnSubmit.setOnClickListener(v -> {
            // An address is mandatory. Without `addId` nothing is sent.
            if (TextUtils.isEmpty(addId)) {
                ToastUtil.toastForShort("请选择地址");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("addId", addId);
            map.put("couponId", couponId);
            map.put("remark", binding.remark.getText().toString());
            map.put("payType", payType);
            map.put("prods", listBean.dataList);
            // integral is sent only when deduction is checked. It holds what initPrice last
            // computed, "0" when no points apply.
            if (binding.checkbox.isChecked()) {
                map.put("integral", integral);
            }

            StringBuilder stringBuilder = null;
            // When the bean itself has no id, the item ids are joined as "cartIds". For example,
            // items "a", "b" and "c" give "a,b,c". An empty list adds no key at all.
            if (TextUtils.isEmpty(listBean.id)) {
                for (ListBean item : listBean.dataList) {
                    if (stringBuilder == null) {
                        stringBuilder = new StringBuilder(item.id);
                    } else {
                        stringBuilder.append(",").append(item.id);
                    }
                }
                if (stringBuilder != null) {
                    map.put("cartIds", stringBuilder.toString());
                }
            }


            ObservableUtil.addObservable(RetrofitClient.getApiService().saveProductOrder(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> resultBean) {
                    super.onResponse(resultBean);
                    // The order reply carries the prepay data that `payMoney` hands to the chosen
                    // channel.
                    payMoney(resultBean);
                }
            });
        });
    }

    //设置各种金额
    private void initPrice() {
        // Sums price × num with `BigDecimal` to avoid float drift. For example, rows (12.5 × 2)
        // and (3 × 1) give `totalPrice` "28.0" and "共4件".
        BigDecimal price = new BigDecimal("0");
        BigDecimal count = new BigDecimal("0");
        for (ListBean item : adapter.getData()) {
            price = price.add(new BigDecimal(item.price).multiply(new BigDecimal(item.num)));
            count = count.add(new BigDecimal(item.num));
        }
        totalPrice = price.toString();

        binding.ckb.setText(String.format("共%s件", count));

        // Coupon is subtracted and clamped at zero by checking for a leading minus sign. For
        // example, "28.0" − "5" gives "23.0".
        orderPrice = price.subtract(new BigDecimal(couponMoney)).toString();
        if (orderPrice.startsWith("-")) {
            orderPrice = "0";
        }
        // `num` is the whole-unit part of the payable amount, which caps how many units points may
        // cover.
        int num = new BigDecimal(orderPrice).intValue();
        integral = "0";
        // Points apply only when checked, at least 1 unit is payable, and both balance and rate
        // are positive. The balance must also exceed the rate.
        if (binding.checkbox.isChecked() && num >= 1 && totalIntegral > 0 && bili > 0) {
            if (totalIntegral > bili) {
                if (num > (totalIntegral / bili)) {
                    // `integral` is always a whole multiple of `bili`, so the division below is
                    // exact. With `bili` 10, `num` 23 and a balance of 150, the cap of 15 wins,
                    // giving `integral` 150 and an order price of 23.0 − 15 = "8.0". With a
                    // balance of 250 the limit is `num`, giving 230 and "0.0".
                    integral = (bili * (totalIntegral / bili)) + "";
                } else {
                    integral = (num * bili) + "";
                }
                orderPrice = new BigDecimal(orderPrice).subtract(new BigDecimal(integral).divide(new BigDecimal(bili))).toString();
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("合计：");
        spannableStringBuilder.append(orderPrice);
        // Offset 3 skips the three-character "合计：" prefix, so size and colour cover only the
        // amount.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(ActivityUtil.spToPx(18)), 3, orderPrice.length()+3, 0);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FD5656")), 3, orderPrice.length()+3, 0);
        binding.price.setText(spannableStringBuilder);
        binding.tvPrice.setText("合计￥" + orderPrice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Address chosen: the placeholder is hidden and the name, phone and address are shown, as
        // in `getProdAddress`.
        if (requestCode == 112 && resultCode == 112 && data != null) {
            ListBean listBean = (ListBean) data.getSerializableExtra("bean");

            binding.toGo.setVisibility(View.GONE);
            binding.name.setVisibility(View.VISIBLE);
            binding.tvAddress.setVisibility(View.VISIBLE);

            addId = listBean.id;
            binding.name.setText(listBean.name + "  " + listBean.phone);
            binding.tvAddress.setText(listBean.sprovince + " " + listBean.scity + " " + listBean.sregion + " " + listBean.saddress);
        } else if (requestCode == 113 && resultCode == 112 && data != null) {
            ListBean listBean = (ListBean) data.getSerializableExtra("bean");
            // A null bean means the coupon was cleared. Id, amount and the adapter ratio are reset
            // so `initPrice` uses no discount.
            if (listBean == null) {
                binding.text1.setText(null);
                couponId = "";
                couponMoney = "0";

                adapter.setCouponBl(0f);
            } else {
                binding.text1.setText("-￥" + listBean.money);

                couponId = listBean.id;
                couponMoney = listBean.money;

                // Coupon share of the total, to 3 places with HALF_UP. For example, 5 / 28.0 gives
                // 0.179.
                adapter.setCouponBl(new BigDecimal(listBean.money).divide(new BigDecimal(totalPrice), 3, RoundingMode.HALF_UP).floatValue());
            }
            // Rows are redrawn with the new ratio before totals are recomputed.
            adapter.notifyDataSetChanged();
            initPrice();
        }
    }

    @Override
    protected void getList() {

    }

    private void getProdAddress() {
        Map<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getProdAddress(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> resultBean) {
                super.onResponse(resultBean);
                // Uses the first address flagged `isDefault` "1". If none is flagged, the "choose
                // address" placeholder stays and submit will refuse.
                for (ListBean listBean : resultBean.dataList) {
                    if (TextUtils.equals("1", listBean.isDefault)) {
                        binding.toGo.setVisibility(View.GONE);
                        binding.name.setVisibility(View.VISIBLE);
                        binding.tvAddress.setVisibility(View.VISIBLE);

                        addId = listBean.id;
                        binding.name.setText(listBean.name + "  " + listBean.phone);
                        binding.tvAddress.setText(listBean.sprovince + " " + listBean.scity + " " + listBean.sregion + " " + listBean.saddress);
                        break;
                    }
                }
            }
        });
    }

    //获取积分
    private void findIntegralInfoList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findIntegralInfoList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> resultBean) {
                super.onResponse(resultBean);
                // Stores the balance and shows it on the checkbox. `initPrice` is not called here.
                totalIntegral = Integer.parseInt(resultBean.integral);
                binding.checkbox.setText(String.format("积分抵扣（余额：%s）", resultBean.integral));
            }
        });
    }

    //获取参数
    private void getParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "12");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
            @Override
            public void onResponse(ResultBean<String> resultBean) {
                super.onResponse(resultBean);
                if (!TextUtils.isEmpty(resultBean.value)) {
                    // An empty value leaves `bili` at 0, which disables point deduction in
                    // `initPrice`.
                    bili = Integer.parseInt(resultBean.value);
                }
            }
        });
    }


    //获取优惠券 过滤
    protected void findCouponList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "100");
        map.put("type", "2");
        map.put("status", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findCouponList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> resultBean) {
                super.onResponse(resultBean);
                //满足门槛的优惠券中取金额最大的

                String couponMoney = "0";
                ListBean myCoupon = null;
                for (ListBean listBean : resultBean.dataList) {
                    // Among coupons whose threshold `manMoney` is at or below the total, keeps the
                    // largest `money`. Because the comparison is `<=`, a later coupon wins a tie.
                    // The local `couponMoney` is only the running maximum.
                    if (new BigDecimal(totalPrice).compareTo(new BigDecimal(listBean.manMoney)) >= 0) {
                        if (new BigDecimal(couponMoney).compareTo(new BigDecimal(listBean.money)) <= 0) {
                            couponMoney = listBean.money;
                            myCoupon = listBean;
                        }
                    }
                }
                if (myCoupon != null) {
                    binding.text1.setText("-￥" + myCoupon.money);
                    couponId = myCoupon.id;
                    // The local variable shadows the field, so the field is set through the outer
                    // instance.
                    SubmitOrderShopActivity.this.couponMoney = myCoupon.money;

                    adapter.setCouponBl(new BigDecimal(myCoupon.money).divide(new BigDecimal(totalPrice), 3, RoundingMode.HALF_UP).floatValue());
                    adapter.notifyDataSetChanged();
                    // Applies the auto-selected coupon the same way a manual pick does in
                    // `onActivityResult`. If nothing qualifies, the state is left untouched.
                    initPrice();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent payEvent) {
        // Type 1 is a successful payment. The success screen gets the `orderPrice` last computed
        // by `initPrice`, and this screen closes. Type 2 closes it without that screen.
        if (payEvent.type == 1) {
            Intent intent = new Intent(mContext, PaySuccessActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("money", orderPrice);
            startActivityForResult(intent, 111);
            finish();
        } else if (payEvent.type == 2) {
            finish();
        }
    }

    private void payMoney(ResultBean<String> resultBean) {
        // Alipay: an empty order string returns silently and leaves the screen open.
        if (TextUtils.equals("2", payType)) {//支付宝
            final String orderInfo = resultBean.prepayInfo1;   // 订单信息
            if (TextUtils.isEmpty(orderInfo)) {
                return;
            }
            // `payV2` blocks while the Alipay UI runs, so it is called on a new thread. The result
            // is handed back through EventBus, whose MAIN-mode subscriber runs on the UI thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mContext);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    String resultStatus = result.get("resultStatus");
                    // Only status "9000" is treated as success. Any other status posts the close
                    // event.
                    if (TextUtils.equals("9000", resultStatus)) {
                        EventBus.getDefault().post(new PayEvent(1));
                    } else {
                        EventBus.getDefault().post(new PayEvent(2));
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (TextUtils.equals("1", payType)) {//微信
            ResultBean.WxPaybean prepayInfo = resultBean.prepayInfo;
            // A reply with an empty appid is treated like a failed payment, which closes the
            // screen.
            if (TextUtils.isEmpty(prepayInfo.appid)) {
                EventBus.getDefault().post(new PayEvent(2));
                return;
            }

            final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, Const.APP_ID, false);
            // If WeChat is missing, the user gets a toast and stays on this screen with the order
            // already created.
            if (!iwxapi.isWXAppInstalled()) {
                ToastUtil.toastForShort("请先安装微信");
            } else {
                PayReq req = new PayReq();
                req.appId = prepayInfo.appid;
                req.partnerId = prepayInfo.partnerid;
                req.prepayId = prepayInfo.prepayid;
                // The request fields are copied from the server's prepay data. `packageValue` is
                // the fixed constant the WeChat SDK expects.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = prepayInfo.noncestr;
                req.timeStamp = prepayInfo.timestamp;
                req.sign = prepayInfo.sign;
                iwxapi.sendReq(req);
            }
        } else {//余额
            // Balance payment ("3") has no client-side step. It is reported as success at once,
            // opening the success screen.
            EventBus.getDefault().post(new PayEvent(1));
        }
    }
}
