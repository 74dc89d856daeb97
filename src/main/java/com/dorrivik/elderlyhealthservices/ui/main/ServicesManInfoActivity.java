/*
 * Shows one caregiver's profile. init reads the id extra and requests getHuInfoById. The reply
 * fills the photo, the name and a three-line text block. Nothing is editable, so the listener hook
 * is empty.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityServicesManInfoBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

public class ServicesManInfoActivity extends BaseActivity<ActivityServicesManInfoBinding> {
    /**
     * Caregiver id from the starting intent, sent as the only request field.
     */
    private String id;

    @Override
    protected ActivityServicesManInfoBinding getBinding() {
        return ActivityServicesManInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("护工信息");
        id = getIntent().getStringExtra("id");
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getHuInfoById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                ListBean listBean = bean.result;
                GlideUtil.loadImg(mContext, listBean.headImg, binding.image);
                binding.name.setText(listBean.name);
                binding.text.setText(String.format("年龄：%s\n电话：%s\n%s", listBean.age, listBean.phone, listBean.info));
            }
        });
    }
}
