/*
 * Collects a refund request for the service order passed in as "bean"; init shows that order
 * through ServicesOrderItemAdapter along with its paid amount. Tapping toReason opens
 * ReasonTuikuanActivity in type 3 with request code 112. onActivityResult stores the returned text
 * in tuiInfo and shows it. Submit is refused until tuiInfo is set; it then sends the order id, the
 * reason and the free text to addServerOrderRefund, posts RefreshEvent(100) and closes.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ServicesOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityServicesTuikuanBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServicesTuikuanActivity extends BaseActivity<ActivityServicesTuikuanBinding> {
    private ListBean listBean;
    /**
     * Null until a reason comes back from ReasonTuikuanActivity; the submit check relies on that.
     */
    private String tuiInfo;

    @Override
    protected ActivityServicesTuikuanBinding getBinding() {
        return ActivityServicesTuikuanBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("申请售后");
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        ServicesOrderItemAdapter adapter = new ServicesOrderItemAdapter();
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        ArrayList<ListBean> list = new ArrayList<>();
        list.add(listBean);
        adapter.loadData(list);
        // Shows dactMoney, the same field the detail screen labels as the paid amount.
        binding.tvPrice2.setText("￥" + listBean.dactMoney);
    }

    @Override
    protected void getList() {
    }

    @Override
    public void initListener() {
        binding.toReason.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ReasonTuikuanActivity.class);
            // Type 3 makes the reason screen return the text instead of sending a request itself.
            intent.putExtra("type", 3);
            startActivityForResult(intent, 112);
        });
        binding.btnSubmit.setOnClickListener(v -> {
            // TextUtils.isEmpty covers both the starting null and an empty string.
            if (TextUtils.isEmpty(tuiInfo)) {
                ToastUtil.toastForShort("请选择原因");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", listBean.id);
            map.put("tuiInfo", tuiInfo);
            // The editor text is optional and may be sent empty.
            map.put("tuiContent", binding.tvEditor.getText().toString());
            ObservableUtil.addObservable(RetrofitClient.getApiService().addServerOrderRefund(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 112: the request code set by this screen and the result code set by
        // the reason screen. A back press there returns RESULT_CANCELED and leaves tuiInfo
        // unchanged.
        if (requestCode == 112 && resultCode == 112) {
            tuiInfo = data.getStringExtra("info");
            binding.toReason.setText(tuiInfo);
        }
    }
}
