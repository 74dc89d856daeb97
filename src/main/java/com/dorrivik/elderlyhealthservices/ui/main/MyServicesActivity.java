/*
 * Shows a paged list of home services. init puts a Home1Adapter into a vertical list, hands the
 * refresh layout to the base activity's refresh and loads the first page. getList posts the base
 * activity's current pageNo to findServerList. Each reply stores totalPage for the base paging and
 * then either replaces the rows or appends to them, so reloads and load-more both go through this
 * one method.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.Home1Adapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

public class MyServicesActivity extends BaseActivity<ActivityListBinding> {
    private Home1Adapter adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("居家服务");
        adapter = new Home1Adapter();
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        ObservableUtil.addObservable(RetrofitClient.getApiService().findServerList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                totalPage = bean.totalPage;
                // Page 1 replaces the rows so a reload drops the old ones. Any later page, for
                // example pageNo 2, is added below what is already shown.
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
            }
        });
    }
}
