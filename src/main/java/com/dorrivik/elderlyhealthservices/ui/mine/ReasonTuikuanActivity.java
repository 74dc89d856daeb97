/*
 * Shows the fixed reasons as radio buttons added in code and, on submit, acts on the checked one
 * according to the intent's type (default 3). Type 3 only hands the text back to the caller, which
 * is how ServicesTuikuanActivity gets its reason. Type 4 sends the text as cancelInfo to
 * cancelServerOrderById; every other type sends it as tuiInfo to addServerOrderRefund. Both
 * requests also carry the intent's orderId. After a successful request it posts RefreshEvent(100)
 * so the order lists reload, then closes.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityReasonTuikuanBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks a reason. type 3 returns it as "info" with result 112; type 4 cancels and type 2 refunds
 * the service order orderId with it.
 */
public class ReasonTuikuanActivity extends BaseActivity<ActivityReasonTuikuanBinding> {
    /**
     * The order here is the order on screen; the chosen text itself is sent, not its index.
     */
    private static final String[] REASONS = {"不想要了", "信息填写错误", "商品/服务与描述不符", "质量问题", "其他原因"};
    private int type;

    @Override
    protected ActivityReasonTuikuanBinding getBinding() {
        return ActivityReasonTuikuanBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 3);
        // Only type 4 gets the cancel title; 2, 3 and any other value get the refund title.
        baseBinding.title.setText(type == 4 ? "取消原因" : "退款原因");
        for (String reason : REASONS) {
            // The buttons are created without ids. RadioGroup gives each child a generated id when
            // it is added, and that id is what getCheckedRadioButtonId returns below.
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(reason);
            binding.radiogroup.addView(radioButton);
        }
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            // With nothing checked the id is -1, findViewById returns null, and the user is asked
            // to pick a reason.
            RadioButton checked = findViewById(binding.radiogroup.getCheckedRadioButtonId());
            if (checked == null) {
                ToastUtil.toastForShort("请选择原因");
                return;
            }
            String info = checked.getText().toString();
            // Type 3 makes no network request; the caller's onActivityResult looks for result code
            // 112 with "info".
            if (type == 3) {
                Intent intent = new Intent();
                intent.putExtra("info", info);
                setResult(112, intent);
                finish();
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", getIntent().getStringExtra("orderId"));
            SpotsCallBack<String> callBack = new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    EventBus.getDefault().post(new RefreshEvent(100));
                    finish();
                }
            };
            // The map and callback are shared by both requests; only the reason's key and the
            // endpoint differ.
            if (type == 4) {
                map.put("cancelInfo", info);
                ObservableUtil.addObservable(RetrofitClient.getApiService().cancelServerOrderById(ObservableUtil.getRequestBody(map)), callBack);
            } else {
                map.put("tuiInfo", info);
                ObservableUtil.addObservable(RetrofitClient.getApiService().addServerOrderRefund(ObservableUtil.getRequestBody(map)), callBack);
            }
        });
    }

    @Override
    protected void getList() {
    }
}
