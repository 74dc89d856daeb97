/*
 * Lists the after-sale records of one shop order, sending the "id" extra as orderId. init sets up
 * the adapter in mode 2 and its tap listener, then loads. Each tap opens ShopShouhouActivity with
 * the same order id and the tapped record. Every load replaces the list, and the no-data text
 * shows when the reply is empty. A RefreshEvent of type 100 reloads the list, so it follows
 * changes made on other screens.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ShopOrderAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

//一个商城订单的售后记录
public class ShopShouhou1Activity extends BaseActivity<ActivityListBinding> {
    private ShopOrderAdapter adapter;
    /**
     * Read once in init and reused by every reload and every tap.
     */
    private String id;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("售后记录");
        id = getIntent().getStringExtra("id");
        adapter = new ShopOrderAdapter();
        adapter.setType(2);
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setItemListener(new BaseAdapter.onItemListener() {
            @Override
            public void onItem(Object itemBinding, Object bean, int position) {
                Intent intent = new Intent(mContext, ShopShouhouActivity.class);
                intent.putExtra("id", id);
                // The cast picks the putExtra overload that matches ListBean, so the record
                // travels as a whole object.
                intent.putExtra("bean", (ListBean) bean);
                startActivity(intent);
            }
        });
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getRefundList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // This request has no paging, so loadData replaces the rows rather than appending.
                adapter.loadData(bean.dataList);
                // Checked after loadData so the count is that of the new list: zero rows shows
                // tvNoData, one or more hides it.
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        if (event.type == 100) {
            getList();
        }
    }
}
