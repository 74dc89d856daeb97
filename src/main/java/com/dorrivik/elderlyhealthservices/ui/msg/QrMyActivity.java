/*
 * Shows the user's QR code card: QR image, avatar and nickname, plus a location line built from
 * the province and city kept in shared preferences. If the launching intent carries a ListBean
 * under "bean", the card is filled from it directly. Otherwise the user info is fetched from the
 * server, and the same three views are filled when the response arrives.
 */
package com.dorrivik.elderlyhealthservices.ui.msg;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityQrMyBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.util.HashMap;

public class QrMyActivity extends BaseActivity<ActivityQrMyBinding> {
    /**
     * Holds either the bean passed in the intent or the result of the server fetch.
     */
    private ListBean listBean;

    @Override
    protected ActivityQrMyBinding getBinding() {
        return ActivityQrMyBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("我的二维码");
        // The "bean" extra is optional. When it is absent, the views stay empty until
        // getUserInfo's response fills them.
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        if (listBean == null) {
            getList();
        } else {
            GlideUtil.loadImg(mContext, listBean.erImg, binding.image);
            GlideEngine.loadImage(binding.ivAvatar, listBean.headImg);
            binding.title.setText(listBean.nickname);
        }
        // Province and city are joined by two spaces, e.g. "Zhejiang" and "Hangzhou" give
        // "Zhejiang  Hangzhou". Missing keys become empty strings, leaving only the spaces.
        binding.text.setText(SharePrefUtil.getString("province", "") + "  " + SharePrefUtil.getString("city", ""));
    }

    @Override
    protected void getList() {
        getUserInfo();
    }

    @Override
    public void initListener() {

    }

    private void getUserInfo() {
        // The request body is built from an empty map, so no parameters are sent with it.
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getUserInfo(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                // The base callback runs first. The fields below then assume bean.result is
                // non-null.
                super.onResponse(bean);
                listBean = bean.result;
                GlideUtil.loadImg(mContext, listBean.erImg, binding.image);
                GlideEngine.loadImage(binding.ivAvatar, listBean.headImg);
                binding.title.setText(listBean.nickname);
            }
        });
    }

    /**
     * Works like getUserInfo but calls the doctor-info endpoint, filling the same image, avatar
     * and title views.
     */
    private void getDoctorInfo() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getDoctorInfo(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                listBean = bean.result;
                GlideUtil.loadImg(mContext, listBean.erImg, binding.image);
                GlideEngine.loadImage(binding.ivAvatar, listBean.headImg);
                binding.title.setText(listBean.nickname);
            }
        });
    }

}
