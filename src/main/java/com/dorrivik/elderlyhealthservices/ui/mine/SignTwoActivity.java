/*
 * Confirms a check-in for one event, passed whole in the "bean" extra. init shows its image,
 * title, start time and address, and the submit button sends its id to signActivity. On success
 * the screen shows a toast, posts RefreshEvent(100) and closes.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySignTwoBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 打卡确认
 */
public class SignTwoActivity extends BaseActivity<ActivitySignTwoBinding> {
    private ListBean listBean;

    @Override
    protected ActivitySignTwoBinding getBinding() {
        return ActivitySignTwoBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("打卡认证");
        // Required: init and the submit request read every field from this object, so the caller
        // must put it under "bean".
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        GlideUtil.loadImg(mContext, listBean.img, binding.image);
        binding.title.setText(listBean.title);
        binding.text.setText(String.format("时间：%s\n地址：%s", listBean.startDate, listBean.address));
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            // Only the event id goes into the request body.
            map.put("activityId", listBean.id);
            ObservableUtil.addObservable(RetrofitClient.getApiService().signActivity(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    ToastUtil.toastForShort("打卡成功");
                    // Type 100 is the code that ShopOrderDetailActivity and ShopShouhou1Activity
                    // reload on. This post is how they learn of the check-in.
                    EventBus.getDefault().post(new RefreshEvent(100));
                    finish();
                }
            });
        });
    }

    @Override
    protected void getList() {
    }
}
