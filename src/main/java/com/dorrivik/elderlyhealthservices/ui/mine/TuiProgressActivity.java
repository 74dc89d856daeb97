/*
 * Shows the steps of an after-sale request as a list, sending the "id" extra as orderId to
 * getServerRefundDetailList. init builds the adapter, passes the refresh layout to the base
 * class's refresh, and loads. Each response replaces the whole list and toggles the no-data text.
 * Unlike the order screens it does not override onMessageEvent, so a RefreshEvent does not reload
 * it.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ShopShouhouAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

public class TuiProgressActivity extends BaseActivity<ActivityListBinding> {
    private String id;
    private ShopShouhouAdapter adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("售后详情");
        id = getIntent().getStringExtra("id");
        adapter = new ShopShouhouAdapter();
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The same refresh layout is also given to the callback in getList, where other screens
        // pass mContext.
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getServerRefundDetailList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // There is no paging: each load replaces the rows, and the line below shows
                // tvNoData when none come back.
                adapter.loadData(bean.dataList);
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
