/*
 * Logs in with the phone and password exactly as typed, with no local checks, and on a 200 reply
 * stores the session values and replaces itself with MainAcivity. A failed login only toasts the
 * server's msg through SpotsCallBack and leaves the form as it was.
 */
package com.dorrivik.elderlyhealthservices.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityLoginBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.MainAcivity;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity<ActivityLoginBinding> {

    @Override
    protected ActivityLoginBinding getBinding() {
        return ActivityLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("登录");
    }

    @Override
    public void initListener() {
        binding.btnLogin.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("phone", binding.etPhone.getText().toString());
            map.put("password", binding.etPassword.getText().toString());
            ObservableUtil.addObservable(RetrofitClient.getApiService().login(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
                @Override
                public void onResponse(ResultBean<ListBean> bean) {
                    super.onResponse(bean);
                    // The token comes from bean.value and userSig from the bean itself, not from
                    // result; only uid is read from result. Saving the token is enough for later
                    // requests, because RetrofitClient's interceptor reads it on each call.
                    SharePrefUtil.saveString("token", bean.value);
                    SharePrefUtil.saveString("uid", bean.result.uid);
                    SharePrefUtil.saveString("userSig", bean.userSig);
                    startActivity(new Intent(mContext, MainAcivity.class));
                    // Finishing removes the login screen from the back stack, so Back from the
                    // main screen does not return here.
                    finish();
                }
            });
        });
    }

    @Override
    protected void getList() {

    }
}
