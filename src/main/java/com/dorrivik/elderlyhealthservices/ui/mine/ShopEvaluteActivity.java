/*
 * Submits a rating and a text for a shop order passed in as "bean", always with evaluation type 2.
 * The flow matches the service evaluation screen: the order number is shown on open, and submit
 * sends the order id, the type, the whole-star score and the content to saveEvaluate. On success
 * it posts RefreshEvent(100) and finishes.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityShopEvaluteBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//商城订单评价
public class ShopEvaluteActivity extends BaseActivity<ActivityShopEvaluteBinding> {
    private ListBean listBean;

    @Override
    protected ActivityShopEvaluteBinding getBinding() {
        return ActivityShopEvaluteBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("评价");
        // The bean must be present: it is read at once for orderNo and later for id.
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        binding.orderCode.setText("订单号：" + listBean.orderNo);
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", listBean.id);
            // Fixed at 2, the value MyOrderActivity's type numbering uses for shop orders.
            map.put("type", 2);
            // A half-star rating is truncated, so 4.5 is sent as 4.
            map.put("score", (int) binding.ratingBar.getRating());
            map.put("content", binding.content.getText().toString());
            ObservableUtil.addObservable(RetrofitClient.getApiService().saveEvaluate(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    // Order lists that listen for event type 100 reload after this.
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
