/*
 * Shows the common-questions list from getFaqList in a single unpaged load. init builds an inline
 * adapter that reuses the bill row layout: the title goes in the first text, the content in the
 * second, and the third is hidden. getList replaces all rows with the reply's dataList. Nothing
 * wires paging or a refresh layout, so the list is fetched once each time the screen opens.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemBillBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;

/**
 * Common questions, each with its answer below it.
 */
public class FAQActivity extends BaseActivity<ActivityListBinding> {
    private BaseAdapter<ListBean, ItemBillBinding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("常见问题");
        adapter = new BaseAdapter<ListBean, ItemBillBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemBillBinding binding, ListBean data) {
                binding.text1.setText(data.title);
                binding.text2.setText(data.content);
                // The bill row's third text has no use here. It is hidden on every bind, so a
                // recycled row never shows it.
                binding.text3.setVisibility(View.GONE);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemBillBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        binding.layout.recycler.setAdapter(adapter);
        getList();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {
        // An empty map is still wrapped by getRequestBody, so the request carries no fields.
        ObservableUtil.addObservable(RetrofitClient.getApiService().getFaqList(ObservableUtil.getRequestBody(new HashMap<>())), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                adapter.loadData(bean.dataList);
            }
        });
    }
}
