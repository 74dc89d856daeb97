/*
 * Builds and submits a service booking from the service item, spec and count passed in the
 * launching Intent. It also fetches the point balance, the points-per-yuan rate, the default
 * address, the default visitor and usable coupons, each asynchronously. initPrice() recomputes the
 * payable amount whenever the count, the coupon or the points checkbox changes. Address, visitor
 * and coupon can also be picked in other screens and return through onActivityResult. Submitting
 * posts the order, then payMoney() hands the returned prepay data to Alipay or WeChat, or reports
 * success at once for the third pay type; the resulting PayEvent either opens the success screen
 * or closes this one.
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

import com.alipay.sdk.app.PayTask;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.PayEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySubmitOrderServicesBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.WebActivity;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.YuyueTimeDialog;
import com.dorrivik.elderlyhealthservices.ui.mine.MyAddressActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyJuanSelectActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.VisitorActivity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约页面
 */
public class SubmitOrderServicesActivity extends BaseActivity<ActivitySubmitOrderServicesBinding> {

    /**
     * Starts at "2", the value rb1 sets; rb2 sets "1".
     */
    private String sex = "2";
    private String couponId;
    private String num;//数量
    /**
     * Coupon deduction as a decimal string, "0" when none, so the BigDecimal parsing in initPrice
     * always has a number to read.
     */
    private String couponMoney = "0";
    /**
     * "1" for rbWechat, "2" for rbAlipay and "3" for rbPay1; payMoney branches on this value.
     */
    private String payType = "1";
    /**
     * Stays 0 until findIntegralInfoList answers, and a zero keeps initPrice from applying points.
     */
    private int totalIntegral = 0;//总积分
    /**
     * Points to spend, as set by the last initPrice run.
     */
    private String integral;//积分
    /**
     * Points per yuan, 0 until the parameter request answers with a value.
     */
    private int bili = 0;//比例
    ListBean listBean;
    /**
     * Amount left after coupon and points; it is also passed to the success screen.
     */
    String orderPrice = "0";
    /**
     * Unit price × count before any discount; used for coupon eligibility and handed to the coupon
     * picker.
     */
    String totalPrice = "0";
    /**
     * peiId and jiuId must both be set before the order can be submitted.
     */
    private String peiId, jiuId, serverId, specId, specName;

    @Override
    protected ActivitySubmitOrderServicesBinding getBinding() {
        return ActivitySubmitOrderServicesBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("预约页面");
        // The "bean" extra must be a ListBean, since listBean is read right below and in every
        // initPrice run.
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        specId = getIntent().getStringExtra("specId");
        // A whole-number string; initPrice multiplies the price by it.
        num = getIntent().getStringExtra("number");
        specName = getIntent().getStringExtra("specName");
        serverId = listBean.id;
        // The first gallery image is used only when img is empty and the list has entries;
        // otherwise img is loaded as is.
        if (TextUtils.isEmpty(listBean.img) && listBean.imgs != null && listBean.imgs.size() > 0) {
            GlideUtil.loadImg(mContext, listBean.imgs.get(0), binding.image);
        } else {
            GlideUtil.loadImg(mContext, listBean.img, binding.image);
        }
        binding.title.setText(listBean.name);
        binding.tvGuige.setText("规格：" + specName);
        binding.countTv.setText(num);
        binding.tvPrice.setText("￥" + listBean.price);
        // This first run comes before points, rate or coupon are known, so it shows price × count.
        initPrice();
        // The default service time is now; the dialog can replace it, and this text is sent as
        // serverTime.
        binding.text4.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        // The lookups below answer in any order and fill state as they arrive.
        findIntegralInfoList();
        getCustPeiAddress();
        getCustVisetInfoList();
        if (SharePrefUtil.getBoolean("isVip", false)) {
            binding.tagTxt.setVisibility(View.VISIBLE);
        } else {
            binding.tagTxt.setVisibility(View.GONE);
        }
        // Eligibility is judged against totalPrice, which initPrice has just set.
        findCouponList();
    }

    @Override
    public void initListener() {
        // Toggling points recomputes the price; this is also what applies points once balance and
        // rate have arrived.
        binding.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initPrice();
            }
        });
        // Opens the address list in selection mode; the pick comes back under request code 112.
        binding.btn1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MyAddressActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, 112);
        });
        binding.layout1.setOnClickListener(v -> binding.btn1.performClick());
        // The visitor pick comes back under request code 111.
        binding.btn2.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, VisitorActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 111);
        });
        binding.layout2.setOnClickListener(v -> binding.btn2.performClick());
        binding.btnJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // countTv holds the current count, and num is kept equal to it for the price and
                // the request.
                int count = Integer.parseInt(binding.countTv.getText().toString());
                count++;
                num = "" + count;
                binding.countTv.setText(num);
                initPrice();
            }
        });
        binding.btnJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(binding.countTv.getText().toString());
                // The count never goes below 1.
                if (count <= 1) {
                    ToastUtil.toastForShort("宝贝不能再减少了哦！");
                } else {
                    count--;
                    num = "" + count;
                    binding.countTv.setText(num);
                    initPrice();
                }
            }
        });
        binding.xy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "平台下单协议");
                intent.putExtra("id", "3");
                startActivity(intent);
            }
        });
        // The dialog's second argument is the display string written back into text4.
        binding.text4.setOnClickListener(v -> new YuyueTimeDialog(mContext, new ComentLister<String>() {
            @Override
            public void comfir(String date, String s) {
                binding.text4.setText(s);
            }
        }).show());

        // The picker gets the current total to judge eligibility and the current couponId; the
        // choice comes back under request code 113.
        binding.text1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MyJuanSelectActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("totalPrice", totalPrice);
            intent.putExtra("couponId", couponId);
            startActivityForResult(intent, 113);
        });
        binding.radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rb1: {
                        sex = "2";
                        break;
                    }
                    case R.id.rb2: {
                        sex = "1";
                        break;
                    }
                }
            }
        });
        binding.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                switch (radioButtonId) {
                    case R.id.rbWechat: {
                        payType = "1";
                        break;
                    }
                    case R.id.rbAlipay: {
                        payType = "2";
                        break;
                    }
                    case R.id.rbPay1: {
                        payType = "3";
                        break;
                    }
                }
            }
        });
        binding.btnSubmit.setOnClickListener(v -> {
            // The address prompt reuses the button's own label.
            if (TextUtils.isEmpty(peiId)) {
                ToastUtil.toastForShort("请选择" + binding.btn1.getText().toString());
                return;
            }
            if (TextUtils.isEmpty(jiuId)) {
                ToastUtil.toastForShort("请选择下单人");
                return;
            }


            Map<String, Object> map = new HashMap<>();
            map.put("peiId", peiId);
            map.put("jiuId", jiuId);
            map.put("serverId", serverId);
            map.put("specId", specId);
            map.put("num", num);
            map.put("sex", sex);
            // Null or "" when no coupon is chosen.
            map.put("couponId", couponId);
            map.put("serverTime", binding.text4.getText().toString());
            map.put("remark", binding.remark.getText().toString());
            map.put("payType", payType);
            // Points are sent only while the checkbox is ticked. The amount is what initPrice()
            // last computed, "0" when no points apply.
            if (binding.checkbox.isChecked()) {
                map.put("integral", integral);
            }
            // On a successful response the returned prepay data goes straight to payMoney.
            ObservableUtil.addObservable(RetrofitClient.getApiService().saveServerOrder(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    payMoney(bean);
                }
            });
        });
    }

    /**
     * Sends two independent requests: one for the point balance and one for the parameter that
     * gives bili.
     */
    private void findIntegralInfoList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findIntegralInfoList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // The checkbox label shows the raw balance string from the response.
                totalIntegral = Integer.parseInt(bean.integral);
                binding.checkbox.setText(String.format("积分抵扣（余额：%s）", bean.integral));
            }
        });
        // The reused map now also carries id "12" for the parameter request.
        map.put("id", "12");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
            @Override
            public void onResponse(ResultBean<String> bean) {
                super.onResponse(bean);
                // An empty value leaves bili at 0, which disables points.
                if (!TextUtils.isEmpty(bean.value)) {
                    bili = Integer.parseInt(bean.value);
                }
            }
        });
    }

    private void initPrice() {
        // For example 49.9 × 2 gives "99.8".
        totalPrice = new BigDecimal(listBean.price).multiply(new BigDecimal(num)).toString();
        orderPrice = new BigDecimal(totalPrice).subtract(new BigDecimal(couponMoney)).toString();
        // A coupon larger than the total floors the amount at 0.
        if (orderPrice.startsWith("-")) {
            orderPrice = "0";
        }
        // Only whole yuan of the remaining amount can be paid with points. For example, 49.9 × 2 =
        // 99.8, minus a 10 coupon = 89.8, so wholeYuan = 89.
        float wholeYuan = new BigDecimal(orderPrice).intValue();
        // Reset first, so an unchecked box or an ineligible case leaves no points in the request.
        integral = "0";
        // The balance must be strictly greater than bili; with 100 points and bili 100 nothing is
        // deducted.
        if (binding.checkbox.isChecked() && wholeYuan >= 1 && totalIntegral > 0 && bili > 0 && totalIntegral > bili) {
            // If the balance covers fewer yuan than wholeYuan, spend every whole block of bili
            // points. With 500 points and bili 100, that is 500 points, and 89.8 becomes 84.8.
            // Otherwise spend wholeYuan × bili points. With 20000 points, that is 8900 points, and
            // 89.8 becomes 0.8.
            if (wholeYuan > (totalIntegral / bili)) {
                integral = "" + bili * (totalIntegral / bili);
            } else {
                integral = "" + (int) wholeYuan * bili;
            }
            // integral is always a multiple of bili, so the BigDecimal division is exact, e.g.
            // 8900 / 100 = 89.
            orderPrice = new BigDecimal(orderPrice).subtract(new BigDecimal(integral).divide(new BigDecimal(bili))).toString();
        }

        // "实付：" is three characters long, so both spans start at index 3 and cover exactly the
        // amount.
        SpannableStringBuilder style = new SpannableStringBuilder("实付：");
        style.append(orderPrice);
        style.setSpan(new AbsoluteSizeSpan(ActivityUtil.spToPx(18)), 3, orderPrice.length() + 3, 0);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD5656")), 3, orderPrice.length() + 3, 0);
        binding.price.setText(style);
    }

    @Override
    protected void getList() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers report success with result code 112; a null data Intent is ignored.
        if (requestCode == 112 && resultCode == 112 && data != null) {
            ListBean bean = (ListBean) data.getSerializableExtra("bean");
            binding.btn1.setVisibility(View.GONE);
            binding.layout1.setVisibility(View.VISIBLE);
            peiId = bean.id;
            binding.name.setText(bean.name + "  " + bean.phone);
            binding.tvAddress.setText(bean.sprovince + " " + bean.scity + " " + bean.sregion + " " + bean.saddress);
        } else if (requestCode == 111 && resultCode == 112 && data != null) {
            ListBean bean = (ListBean) data.getSerializableExtra("bean");
            binding.btn2.setVisibility(View.GONE);
            binding.layout2.setVisibility(View.VISIBLE);
            jiuId = bean.id;
            // Sex "1" displays as 男 and anything else as 女, the same format getCustVisetInfoList
            // uses.
            binding.info.setText(String.format("%s   I   %s   I   %s\n身份证  %s", bean.name, TextUtils.equals("1", bean.sex) ? "男" : "女", bean.phone, bean.idcard));
        } else if (requestCode == 113 && resultCode == 112 && data != null) {
            ListBean bean = (ListBean) data.getSerializableExtra("bean");
            // A null bean means the coupon was cleared, so the deduction goes back to "0".
            if (bean == null) {
                binding.text1.setText("");
                couponId = "";
                couponMoney = "0";
            } else {
                binding.text1.setText("-￥" + bean.money);
                couponId = bean.id;
                couponMoney = bean.money;
            }
            // Reprices with the new coupon, which also resets the points amount against the new
            // total.
            initPrice();
        }
    }

    private void getCustPeiAddress() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getCustPeiAddress(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // Takes the first entry marked isDefault "1"; with none, the button stays visible
                // and peiId stays empty, which blocks submit.
                for (ListBean datum : bean.dataList) {
                    if (TextUtils.equals("1", datum.isDefault)) {
                        binding.btn1.setVisibility(View.GONE);
                        binding.layout1.setVisibility(View.VISIBLE);
                        peiId = datum.id;
                        binding.name.setText(datum.name + "  " + datum.phone);
                        binding.tvAddress.setText(datum.sprovince + " " + datum.scity + " " + datum.sregion + " " + datum.saddress);
                        break;
                    }
                }
            }
        });
    }

    private void getCustVisetInfoList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getCustVisetInfoList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // The same rule as for addresses: the first default visitor fills jiuId, otherwise
                // submit stays blocked.
                for (ListBean datum : bean.dataList) {
                    if (TextUtils.equals("1", datum.isDefault)) {
                        binding.btn2.setVisibility(View.GONE);
                        binding.layout2.setVisibility(View.VISIBLE);
                        jiuId = datum.id;
                        binding.info.setText(String.format("%s   I   %s   I   %s\n身份证  %s", datum.name, TextUtils.equals("1", datum.sex) ? "男" : "女", datum.phone, datum.idcard));
                        break;
                    }
                }
            }
        });
    }

    /**
     * 查询优惠卷
     */
    protected void findCouponList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", "1");
        map.put("pageSize", "100");
        map.put("type", "1");
        map.put("status", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findCouponList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // Keeps the coupon with the largest money among those whose manMoney is at most
                // totalPrice; with <=, a later coupon wins a tie. With total 99.8 and coupons (50,
                // 5), (100, 20), (80, 10), the first and third qualify and 10 is chosen.
                ListBean myCoupon = null;
                String money = "0";
                for (ListBean datum : bean.dataList) {
                    if (new BigDecimal(totalPrice).compareTo(new BigDecimal(datum.manMoney)) >= 0) {
                        if (new BigDecimal(money).compareTo(new BigDecimal(datum.money)) <= 0) {
                            myCoupon = datum;
                            money = datum.money;
                        }
                    }
                }
                if (myCoupon != null) {
                    binding.text1.setText("-￥" + myCoupon.money);
                    couponId = myCoupon.id;
                    couponMoney = myCoupon.money;
                    // This automatic choice runs once; later count changes do not re-pick a
                    // coupon.
                    initPrice();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        // Type 1 means paid: the success screen gets orderPrice as it stands now.
        if (event.type == 1) {
            Intent intent = new Intent(mContext, PaySuccessActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("money", orderPrice);
            startActivityForResult(intent, 111);
            finish();
        } else if (event.type == 2) {
            // Type 2 closes the screen without the success screen.
            finish();
        }
    }

    private void payMoney(ResultBean<String> bean) {
        if (TextUtils.equals("2", payType)) {
            final String orderInfo = bean.prepayInfo1; // 订单信息
            // Without an order string it returns without posting any event, so the screen stays
            // open.
            if (TextUtils.isEmpty(orderInfo)) {
                return;
            }
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until Alipay finishes, so it runs on a new thread; the MAIN
                    // thread mode on onMessageEvent brings the result back to the UI thread.
                    PayTask alipay = new PayTask(mContext);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    String resultStatus = result.get("resultStatus");
                    // Alipay reports a completed payment as resultStatus "9000"; every other
                    // status counts as failure.
                    if (TextUtils.equals("9000", resultStatus)) {
                        EventBus.getDefault().post(new PayEvent(1));
                    } else {
                        EventBus.getDefault().post(new PayEvent(2));
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (TextUtils.equals("1", payType)) {
            ResultBean<String>.WxPaybean wxbean = bean.prepayInfo;
            // An empty appid posts a failure event, which closes the screen.
            if (TextUtils.isEmpty(wxbean.appid)) {
                EventBus.getDefault().post(new PayEvent(2));
                return;
            }
            IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", false); //WXAPPID即注册到微信的APPID
            if (wxapi.isWXAppInstalled()) {
                final PayReq req = new PayReq();
                req.appId = wxbean.appid;
                req.partnerId = wxbean.partnerid;
                req.prepayId = wxbean.prepayid;
                // "Sign=WXPay" is the fixed package value WeChat pay requests use; the other
                // fields come from the server's prepay data.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = wxbean.noncestr;
                req.timeStamp = wxbean.timestamp;
                req.sign = wxbean.sign;
                // sendReq only hands the request to WeChat; nothing in this class posts a PayEvent
                // for this path afterwards.
                wxapi.sendReq(req);
            } else {
                // Without WeChat installed only a toast is shown and the screen stays open.
                ToastUtil.toastForShort("请先安装微信");
            }
        } else {
            // payType "3" is treated as paid at once, with no payment SDK involved.
            EventBus.getDefault().post(new PayEvent(1));
        }
    }
}
