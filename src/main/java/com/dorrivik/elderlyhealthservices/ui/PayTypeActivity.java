/*
 * Sends the chosen pay method for an order to the server, then completes payment through the
 * Alipay SDK, the WeChat open SDK or, for the third choice, with no SDK at all. The Alipay and
 * balance paths post a PayEvent on EventBus from here, while the WeChat path only sends its
 * request from here. onMessageEvent turns PayEvent 1 into the success screen and PayEvent 2 into a
 * plain close. The caller supplies the "type", "price" and "orderId" extras; price is only shown
 * and forwarded, never sent to the server.
 */
package com.dorrivik.elderlyhealthservices.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.event.PayEvent;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityPayTypeBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.main.PaySuccessActivity;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pays an unpaid order: type 1 a service order (payServerOrder), 2 a shop order (payProdOrder).
 */
public class PayTypeActivity extends BaseActivity<ActivityPayTypeBinding> {
    private int type;
    /**
     * payType starts at "1", the value rbWechat sets, so submitting without touching the radio
     * group takes the WeChat branch.
     */
    private String price, orderId, payType = "1";

    @Override
    protected ActivityPayTypeBinding getBinding() {
        return ActivityPayTypeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("选择支付方式");
        // Defaults to 1, a service order, when the extra is missing.
        type = getIntent().getIntExtra("type", 1);
        price = getIntent().getStringExtra("price");
        orderId = getIntent().getStringExtra("orderId");
        binding.price.setText("￥" + price);
    }

    @Override
    public void initListener() {
        binding.radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbWechat) {
                payType = "1";
            } else if (checkedId == R.id.rbAlipay) {
                payType = "2";
            } else if (checkedId == R.id.rbPay1) {
                payType = "3";
            }
        });
        // Each tap sends a new request; the map carries only the order id and payType.
        binding.btnSubmit.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", orderId);
            map.put("payType", payType);
            SpotsCallBack<String> callBack = new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> resultBean) {
                    // super passes result to the empty onResponse(T); payMoney needs the whole
                    // bean because the prepay data sits outside result.
                    super.onResponse(resultBean);
                    payMoney(resultBean);
                }
            };
            if (type == 1) {
                ObservableUtil.addObservable(RetrofitClient.getApiService().payServerOrder(ObservableUtil.getRequestBody(map)), callBack);
            } else {
                ObservableUtil.addObservable(RetrofitClient.getApiService().payProdOrder(ObservableUtil.getRequestBody(map)), callBack);
            }
        });
    }

    @Override
    protected void getList() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent payEvent) {
        // 1 means paid: RefreshEvent(100) goes out before this screen finishes, and
        // PaySuccessActivity gets the order type and the shown price as "money".
        if (payEvent.type == 1) {
            EventBus.getDefault().post(new RefreshEvent(100));
            Intent intent = new Intent(mContext, PaySuccessActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("money", price);
            startActivity(intent);
            finish();
        } else if (payEvent.type == 2) {
            // 2 closes the screen with no message; any other type is ignored.
            finish();
        }
    }

    private void payMoney(ResultBean<String> resultBean) {
        if (TextUtils.equals("2", payType)) {//支付宝
            final String orderInfo = resultBean.prepayInfo1;
            // An empty prepayInfo1 ends here with no event, leaving the screen open.
            if (TextUtils.isEmpty(orderInfo)) {
                return;
            }
            // payV2 blocks until the Alipay flow returns, so it runs on a new thread;
            // ThreadMode.MAIN brings the resulting event back to the main thread.
            new Thread(() -> {
                Map<String, String> result = new PayTask(mContext).payV2(orderInfo, true);
                // A resultStatus of "9000" becomes PayEvent(1); any other status, including a
                // missing one, becomes PayEvent(2).
                EventBus.getDefault().post(new PayEvent(TextUtils.equals("9000", result.get("resultStatus")) ? 1 : 2));
            }).start();
        } else if (TextUtils.equals("1", payType)) {//微信
            ResultBean<String>.WxPaybean wxbean = resultBean.prepayInfo;
            // A reply without appid posts PayEvent(2), which closes the screen.
            if (TextUtils.isEmpty(wxbean.appid)) {
                EventBus.getDefault().post(new PayEvent(2));
                return;
            }
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, Const.APP_ID, false);
            // Without WeChat installed only a toast shows and the screen stays open.
            if (!iwxapi.isWXAppInstalled()) {
                ToastUtil.toastForShort("请先安装微信");
            } else {
                PayReq req = new PayReq();
                req.appId = wxbean.appid;
                req.partnerId = wxbean.partnerid;
                req.prepayId = wxbean.prepayid;
                // Fixed package value, not taken from the reply; the other fields are copied as
                // the server sent them.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = wxbean.noncestr;
                req.timeStamp = wxbean.timestamp;
                req.sign = wxbean.sign;
                iwxapi.sendReq(req);
            }
        } else {//余额
            // Any other payType, here "3" from rbPay1, needs no SDK: the 200 reply alone counts as
            // paid.
            EventBus.getDefault().post(new PayEvent(1));
        }
    }
}
