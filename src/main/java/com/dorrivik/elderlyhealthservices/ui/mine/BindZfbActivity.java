/*
 * Edits the bound Alipay account. init prefills the name, phone and account fields from local
 * preferences. Submit checks that all three are non-empty and posts them to bindZfb. In the reply
 * callback it writes the same three values back under the same keys and closes. The preferences
 * are thus a local copy of the last values sent here, read again the next time the screen opens.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityBindZfbBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.util.HashMap;

/**
 * Binds the Alipay account that withdrawals go to.
 */
public class BindZfbActivity extends BaseActivity<ActivityBindZfbBinding> {

    @Override
    protected ActivityBindZfbBinding getBinding() {
        return ActivityBindZfbBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("绑定支付宝");
        binding.etName.setText(SharePrefUtil.getString("zfbName", ""));
        binding.etPhone.setText(SharePrefUtil.getString("zfbPhone", ""));
        binding.etZh.setText(SharePrefUtil.getString("zfbZh", ""));
    }

    @Override
    public void initListener() {
        binding.submit.setOnClickListener(view -> {
            // The values are captured before the request, so the callback saves exactly what was
            // sent even if the fields change meanwhile.
            String name = binding.etName.getText().toString();
            String phone = binding.etPhone.getText().toString();
            String zh = binding.etZh.getText().toString();
            // All three must be filled. The text is not trimmed, so a field holding only spaces
            // counts as filled.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(zh)) {
                ToastUtil.toastForShort("请填写完整的支付宝信息");
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("zfbName", name);
            map.put("zfbPhone", phone);
            map.put("zfbZh", zh);
            ObservableUtil.addObservable(RetrofitClient.getApiService().bindZfb(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    // Saved inside the reply callback rather than before posting, so the stored
                    // copy changes only when onResponse runs.
                    SharePrefUtil.saveString("zfbName", name);
                    SharePrefUtil.saveString("zfbPhone", phone);
                    SharePrefUtil.saveString("zfbZh", zh);
                    ToastUtil.toastForShort("绑定成功");
                    finish();
                }
            });
        });
    }

    @Override
    protected void getList() {

    }
}
