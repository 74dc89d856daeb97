/*
 * Lists the user's orders, using the intent's type (default 1) to pick both the adapter class and
 * the endpoint. Type 1 uses ServicesOrderAdapter with findServerOrderList; anything else uses
 * ShopOrderAdapter with findProdOrderList. One callback object serves both requests: it records
 * totalPage, replaces the rows on page 1 or appends them on later pages, and toggles the empty
 * view from the adapter's total count. The first load goes through autoRefresh rather than a
 * direct getList call. A RefreshEvent of type 100, posted by the refund, cancel and evaluate
 * screens, triggers that load again.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ServicesOrderAdapter;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopOrderBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

//我的订单 type 1服务订单 2商城订单
public class MyOrderActivity extends BaseActivity<ActivityListBinding> {
    private int type;
    /**
     * Declared with ItemShopOrderBinding, so both order adapter classes must be assignable to this
     * one BaseAdapter type.
     */
    private BaseAdapter<ListBean, ItemShopOrderBinding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 1);
        baseBinding.title.setText(type == 1 ? "服务订单" : "商城订单");
        // The adapter is chosen once here, so a screen keeps one order kind for its whole life.
        adapter = type == 1 ? new ServicesOrderAdapter() : new ShopOrderAdapter();
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        autoRefresh();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        SpotsCallBack<ListBean> callBack = new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                totalPage = bean.totalPage;
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
                // Uses the adapter's count after the merge, so an empty later page keeps the
                // earlier rows visible and does not show the empty view.
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        // pageNo is the only parameter; the endpoint, not the request body, decides the order
        // kind.
        if (type == 1) {
            ObservableUtil.addObservable(RetrofitClient.getApiService().findServerOrderList(ObservableUtil.getRequestBody(map)), callBack);
        } else {
            ObservableUtil.addObservable(RetrofitClient.getApiService().findProdOrderList(ObservableUtil.getRequestBody(map)), callBack);
        }
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        if (event.type == 100) {
            autoRefresh();
        }
    }
}
