/*
 * Withdrawal form. The balance comes from the intent, and getList fires parameter requests for the
 * notice text (id 4), payout ratio (id 7), minimum (id 5) and maximum (id 6). Edits to the amount
 * are debounced by 1.5 s; then a leading zero is stripped, the value is clamped to the minimum and
 * maximum, and the real payout is shown. Writing a corrected value back into the field triggers
 * the watcher again. Submitting requires a stored "zfbZh" value and a non-empty amount, then posts
 * tiMoney and closes on success.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityTixianBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

//申请提现
public class TixianActivity extends BaseActivity<ActivityTixianBinding> {


    /**
     * Payout percentage as a string, null until the id 7 response arrives.
     */
    private String tiBili;
    private String balance;
    private String realMoney;
    /**
     * Bounds are decimal strings defaulting to "0" until their responses arrive. Until then, any
     * positive amount is clamped down to "0".
     */
    private String topMoney = "0", belowMoney = "0";
    /**
     * Created during construction on the main thread, so the delayed runs can touch views
     * directly.
     */
    private Handler mHandler = new Handler();


    @Override
    protected ActivityTixianBinding getBinding() {
        return ActivityTixianBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("提现");
        balance = getIntent().getStringExtra("balance");
        getList();

    }

    @Override
    public void initListener() {
        binding.numAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copying the balance in goes through the watcher, so it is still clamped to the
                // bounds.
                binding.numTixian.setText(balance);
            }
        });

        binding.tvZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The binding screen is opened for a result with request code 114; submit later
                // checks the stored "zfbZh" value rather than this result.
                startActivityForResult(new Intent(mContext, BindZfbActivity.class), 114);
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
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending run and schedules a new one, so only the text
                // present 1500 ms after the last change is processed.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String str = binding.numTixian.getText().toString();


                        // A lone "." is not yet a number and is left as typed.
                        if (!TextUtils.isEmpty(str) && !".".equals(str)) {
                            // For example, "05" has intValue 5 and becomes "5", while "0.5" and
                            // "00" have intValue 0 and are kept. The early return works because
                            // setText re-triggers the watcher, which checks the shortened text on
                            // its next run.
                            if (str.startsWith("0") && str.length() > 1 && new BigDecimal(str).intValue() > 0) {
                                binding.numTixian.setText(str.substring(1));
                                return;
                            } else if (new BigDecimal(str).compareTo(new BigDecimal(topMoney)) > 0) {
                                binding.numTixian.setText(topMoney);

                            } else if (new BigDecimal(str).compareTo(new BigDecimal(belowMoney)) < 0) {
                                binding.numTixian.setText(belowMoney);
                            }
                            // realMoney = amount × tiBili / 100, e.g. 200 × 95 / 100 = 190.
                            // Dividing by 100 always terminates, so divide needs no rounding mode.
                            // Until tiBili is loaded no real amount is shown.
                            if (!TextUtils.isEmpty(tiBili)) {
                                realMoney = new BigDecimal(binding.numTixian.getText().toString()).multiply(new BigDecimal(tiBili)).divide(new BigDecimal("100")).toString();
                                binding.tvRealMoney.setText(realMoney);
                            }
                        }


                    }
                }, 1500);

            }
        });
        binding.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null default means a missing key fails this check just like an empty one.
                if (TextUtils.isEmpty(SharePrefUtil.getString("zfbZh", null))) {
                    ToastUtil.toastForShort("请提供支付宝信息");
                } else if (TextUtils.isEmpty(binding.numTixian.getText())) {
                    ToastUtil.toastForShort("请输入提现金币");
                } else {
                    Map<String, Object> map = new HashMap<>();
                    // The field text is sent as it stands at click time; clamping only happens in
                    // the delayed watcher run.
                    map.put("tiMoney", binding.numTixian.getText().toString());

                    ObservableUtil.addObservable(RetrofitClient.getApiService().applyBalanceTixian(ObservableUtil.getRequestBody(map)),
                            new SpotsCallBack<String>(mContext) {
                                @Override
                                public void onResponse(ResultBean<String> resultBean) {
                                    super.onResponse(resultBean);
                                    ToastUtil.toastForShort("提现成功");
                                    finish();
                                }
                            }
                    );


                }
            }
        });

    }

    @Override
    protected void getList() {

        // The four requests run concurrently, so responses can arrive in any order. getParam4 is
        // also called again from getParam3's callback.
        getParam();
        getParam2();
        getParam3();
        getParam4();

    }


    private void getParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "4");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<String>() {
                    @Override
                    public void onResponse(ResultBean<String> resultBean) {
                        super.onResponse(resultBean);
                        // The notice text is shown as received in value.
                        binding.warn.setText(resultBean.value);
                    }
                }
        );
    }

    /**
     * 提现比例
     */
    private void getParam2() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "7");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<String>(mContext) {
                    @Override
                    public void onResponse(ResultBean<String> resultBean) {
                        super.onResponse(resultBean);
                        // Amounts typed before this arrives show no real amount until the field
                        // changes again.
                        tiBili = resultBean.value;
                        binding.info2.setText("备注：当前提现比例：" + tiBili + "%");
                    }
                }
        );
    }

    /**
     * 最低提现金额
     */
    private void getParam3() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "5");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<String>(mContext) {
                    @Override
                    public void onResponse(ResultBean<String> resultBean) {
                        super.onResponse(resultBean);
                        // Requesting the maximum again here makes the label be rewritten once the
                        // minimum is known.
                        belowMoney = resultBean.value;
                        getParam4();
                    }
                }
        );
    }

    /**
     * 最高提现金额
     */
    private void getParam4() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "6");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<String>(mContext) {
                    @Override
                    public void onResponse(ResultBean<String> resultBean) {
                        super.onResponse(resultBean);
                        topMoney = resultBean.value;
                        // If the direct getParam4 response comes first, the label shows the
                        // minimum as "0" until the repeat call made from getParam3 rewrites it.
                        binding.info.setText("最低提现金额" + belowMoney + "，最高提现金额" + topMoney);
                    }
                }
        );
    }
}
