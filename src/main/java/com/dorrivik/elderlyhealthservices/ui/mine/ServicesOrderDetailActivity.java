/*
 * Shows one service order fetched by the intent's "id". init sets up the item adapter and calls
 * getList once, and getList sends the id to getServerOrderById. The single result is wrapped in a
 * one-element list so ServicesOrderItemAdapter, also used by the refund screen, can draw it. Two
 * text blocks then show the contact and the order details.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ServicesOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityServicesOrderDetailBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A detail screen only: it returns no result and overrides no refresh event handler.
 */
public class ServicesOrderDetailActivity extends BaseActivity<ActivityServicesOrderDetailBinding> {
    private String id;
    private ServicesOrderItemAdapter adapter;

    @Override
    protected ActivityServicesOrderDetailBinding getBinding() {
        return ActivityServicesOrderDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("订单详情");
        // Passed as a string and sent unchanged as the request's id.
        id = getIntent().getStringExtra("id");
        adapter = new ServicesOrderItemAdapter();
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getServerOrderById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                ListBean listBean = bean.result;
                ArrayList<ListBean> list = new ArrayList<>();
                // A one-element list lets the shared list adapter render a single order.
                list.add(listBean);
                adapter.loadData(list);
                // Contact name and phone go on one line and the address below; String.format
                // prints a null field as "null".
                binding.text.setText(String.format("联系人：%s  %s\n地址：%s", listBean.peiName, listBean.peiPhone, listBean.peiAddress));
                // dactMoney is the amount shown as paid, with a ￥ prefix.
                binding.text1.setText(String.format("订单号：%s\n服务时间：%s\n备注：%s\n实付：￥%s",
                        listBean.orderNo, listBean.serverTime, listBean.remark, listBean.dactMoney));
            }
        });
    }
}
