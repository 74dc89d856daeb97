/*
 * Submits a rating and a text for an order passed in as "bean", under an evaluation type from the
 * intent that defaults to 1. On submit it sends the order id, the type, the rating bar value cut
 * to an int and the content to saveEvaluate. On success it posts RefreshEvent(100) so the order
 * lists reload, then closes the screen.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityServicesEvaluateBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

//服务订单评价
public class ServicesEvaluateActivity extends BaseActivity<ActivityServicesEvaluateBinding> {
    private ListBean listBean;
    private int type;

    @Override
    protected ActivityServicesEvaluateBinding getBinding() {
        return ActivityServicesEvaluateBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("评价");
        // The bean must be in the intent: its orderNo is shown at once and its id is read on
        // submit.
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        type = getIntent().getIntExtra("type", 1);
        binding.orderCode.setText("订单号：" + listBean.orderNo);
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", listBean.id);
            // Unlike ShopEvaluteActivity, which always sends 2, this type comes from the caller.
            map.put("type", type);
            // The cast truncates the rating, so 3.5 stars are sent as 3.
            map.put("score", (int) binding.ratingBar.getRating());
            map.put("content", binding.content.getText().toString());
            ObservableUtil.addObservable(RetrofitClient.getApiService().saveEvaluate(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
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
