/*
 * Runs a wallet recharge screen. It shows the balance passed in the intent, loads preset recharge
 * options into a three-column grid, and lets the user either pick a preset or type a custom
 * amount, then choose WeChat or Alipay. A preset and a typed amount are kept mutually exclusive:
 * tapping a preset clears the input box, and typing clears the highlighted preset and chongSetId.
 * Submitting posts chongSetId, money and payType to the server, and payMoney passes the returned
 * prepay data to Alipay on a worker thread or to the WeChat SDK. Receiving a PayEvent finishes the
 * activity.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.RechargeAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.PayEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyWalletBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemRechargeBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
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

public class MyWalletActivity extends BaseActivity<ActivityMyWalletBinding> {

    /**
     * Id of the tapped preset. It is null until a preset is chosen and becomes "" once typing
     * cancels the preset. It is sent to the server as-is either way.
     */
    private String chongSetId;
    /**
     * "1" selects the WeChat branch of payMoney and "2" the Alipay branch. The value stays "1"
     * until the radio group reports rbAlipay.
     */
    private String payType = "1";//支付类型
    private RechargeAdapter adapter;
    private String balance;
    /**
     * Binding of the grid item that is currently highlighted, kept so its look can be reset to the
     * unselected style later. It is null when no preset is selected.
     */
    private ItemRechargeBinding lastbind;

    @Override
    protected ActivityMyWalletBinding getBinding() {
        return ActivityMyWalletBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("我的充值");
        baseBinding.rightText.setText("我的账单>");
        baseBinding.rightText.setVisibility(View.VISIBLE);
        // Shown exactly as received. No formatting or parsing is applied.
        balance = getIntent().getStringExtra("balance");
        binding.tv1.setText(balance);
        adapter = new RechargeAdapter();
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The preset list and the server parameter are requested independently, and neither
        // callback depends on the other.
        getList();
        getParam();
    }

    @Override
    public void initListener() {
        binding.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two ids change payType. Any other checked id leaves the previous
                // value in place.
                switch (checkedId) {
                    case R.id.rbWechat:
                        payType = "1";
                        break;
                    case R.id.rbAlipay:
                        payType = "2";
                        break;
                }
            }
        });

        binding.numTixian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The empty-text guard matters. onItem calls setText(null) before highlighting a
                // tap, which fires this watcher with empty text; without the guard, the highlight
                // and chongSetId would be wiped right after being set.
                if (!TextUtils.isEmpty(binding.numTixian.getText())) {
                    String beforeStr = editable.toString();
                    //第一个数字为0且第二个字符不是.，则删除第一个字符0
                    if (beforeStr.startsWith("0") && beforeStr.length() > 1 && beforeStr.charAt(1) != '.') {
                        // Deleting re-enters afterTextChanged with the shortened text, and that
                        // nested call updates priceTv. This branch therefore skips the price
                        // update.
                        editable.delete(0, 1);
                        // The cursor goes back to the end, because the deletion would otherwise
                        // leave it misplaced.
                        binding.numTixian.setSelection(editable.length());
                    } else {
                        binding.priceTv.setText("待支付：￥" + beforeStr);
                        // A typed amount overrides a preset. The previous item gets its plain
                        // shadow, background and grey text colours back, and chongSetId becomes ""
                        // so only money identifies the amount.
                        if (lastbind != null) {
                            ActivityUtil.setShadowDrawable(lastbind.getRoot(), R.color.white,
                                    ActivityUtil.dpToPx(5),
                                    ActivityUtil.dpToPx(6), "#4DD9D9D9");
                            lastbind.ll.setBackgroundResource(0);
                            lastbind.text.setTextColor(Color.parseColor("#333333"));
                            lastbind.text1.setTextColor(Color.parseColor("#999999"));
                            lastbind = null;
                            chongSetId = "";
                        }
                    }
                }
            }
        });

        baseBinding.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyBillActivity.class);
                ActivityUtil.startActivity(mContext, intent);
            }
        });

        adapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemRechargeBinding>() {
            @Override
            public void onItem(ItemRechargeBinding binding, ListBean item, int position) {
                // The custom amount is cleared first. The empty-text guard in the watcher keeps
                // this from undoing the selection made below.
                MyWalletActivity.this.binding.numTixian.setText(null);
                if (lastbind != null) {
                    ActivityUtil.setShadowDrawable(lastbind.getRoot(), R.color.white,
                            ActivityUtil.dpToPx(5),
                            ActivityUtil.dpToPx(6), "#4DD9D9D9");
                    lastbind.ll.setBackgroundResource(0);
                    lastbind.text.setTextColor(Color.parseColor("#333333"));
                    lastbind.text1.setTextColor(Color.parseColor("#999999"));
                }
                ActivityUtil.setShadowDrawable(binding.getRoot(), R.color.white, ActivityUtil.dpToPx(5),
                        ActivityUtil.dpToPx(6));
                binding.ll.setBackgroundResource(R.drawable.bg_border_maincolor_5);
                binding.text.setTextColor(getResources().getColor(R.color.color_FD5656));
                binding.text1.setTextColor(getResources().getColor(R.color.color_FD5656));
                lastbind = binding;
                // The id and price come from the adapter's data at the tapped position.
                chongSetId = adapter.getData().get(position).id;
                MyWalletActivity.this.binding.priceTv.setText("待支付：￥" + adapter.getData().get(position).money);
            }
        });

        binding.submit.setOnClickListener(view -> {
            // At least one of a preset or a typed amount is needed. Both fields are still sent, so
            // money may be "" for a preset, and chongSetId may be null or "" for a custom amount.
            if (TextUtils.isEmpty(chongSetId) && TextUtils.isEmpty(binding.numTixian.getText())) {
                ToastUtil.toastForShort("请选择充值金额");
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("chongSetId", chongSetId);
            map.put("money", binding.numTixian.getText().toString());
            map.put("payType", payType);
            // After the base callback's handling, the response's prepay fields go straight to
            // payMoney, which uses the payType current at response time.
            ObservableUtil.addObservable(RetrofitClient.getApiService().payBalanceChong(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    payMoney(bean);
                }
            });
        });
    }

    @Override
    protected void getList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getChongsetList(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<ListBean>(mContext) {
                    @Override
                    public void onResponse(ResultBean<ListBean> bean) {
                        super.onResponse(bean);
                        // The response's dataList fills the recharge grid.
                        adapter.loadData(bean.dataList);
                    }
                });
    }

    private void getParam() {
        Map<String, Object> map = new HashMap<>();
        // Requests the server parameter with id "3". Its value becomes the warning text under the
        // form.
        map.put("id", "3");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
            @Override
            public void onResponse(ResultBean<String> bean) {
                super.onResponse(bean);
                binding.warn.setText(bean.value);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PayEvent event) {
        finish();
    }

    /**
     * Picks the payment flow from payType. Only the WeChat empty-appid case and the Alipay result
     * post an event; the early returns leave the screen open without feedback to the subscriber.
     */
    private void payMoney(ResultBean<String> bean) {
        if (TextUtils.equals("2", payType)) {//支付宝支付
            final String orderInfo = bean.prepayInfo1;
            // Empty Alipay order info returns silently. No event is posted, so the activity stays
            // open.
            if (TextUtils.isEmpty(orderInfo)) {
                return;
            }
            // payV2 is a blocking call, which is why it runs on a new thread instead of the UI
            // thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mContext);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    String resultStatus = result.get("resultStatus");

                    // Only a resultStatus of "9000" posts 1. Any other status, including a missing
                    // one, posts 2.
                    if (TextUtils.equals("9000", resultStatus)) {//支付成功回调
                        EventBus.getDefault().post(new PayEvent(1));
                    } else {//支付失败回调
                        EventBus.getDefault().post(new PayEvent(2));
                    }
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (TextUtils.equals("1", payType)) {//微信支付
            ResultBean.WxPaybean prepayInfo = bean.prepayInfo;
            // A missing appid is reported as a failed payment, and that failure event also closes
            // the activity.
            if (TextUtils.isEmpty(prepayInfo.appid)) {
                EventBus.getDefault().post(new PayEvent(2));
                return;
            }
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, Const.APP_ID, false);
            // Without the WeChat client installed, the user gets a toast and stays on the screen
            // with no event posted.
            if (!api.isWXAppInstalled()) {// 判断是否安装微信客户端
                ToastUtil.toastForShort("请先安装微信");
                return;
            }
            PayReq request = new PayReq();
            request.appId = prepayInfo.appid;
            request.partnerId = prepayInfo.partnerid;
            request.prepayId = prepayInfo.prepayid;
            // packageValue is a fixed literal, while every other request field is copied from the
            // server's prepay info.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = prepayInfo.noncestr;
            request.timeStamp = prepayInfo.timestamp;
            request.sign = prepayInfo.sign;
            // sendReq only hands the request to WeChat. Nothing in this method posts a PayEvent
            // for the WeChat outcome.
            api.sendReq(request);
        } else {
            EventBus.getDefault().post(new PayEvent(1));
        }
    }
}
