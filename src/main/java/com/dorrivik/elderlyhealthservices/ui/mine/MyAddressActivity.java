/*
 * Lists saved addresses from one of two endpoints, chosen by the type extra. A row tap either
 * picks the row or opens it for editing. In edit mode the tap opens AddAddressActivity with the
 * same type and the row, and the add button opens it with the type alone. getList shows a no-data
 * label when the reply is empty. A RefreshEvent of type 100 reloads the list, so whatever posts
 * that event can bring this screen up to date.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyAddressBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemAddressBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved addresses: type 1 product addresses, 2 delivery contacts. With isSelect a row is returned
 * as "bean" with result 112.
 */
public class MyAddressActivity extends BaseActivity<ActivityMyAddressBinding> {
    /**
     * Any value other than 2 behaves as 1: it gets the product-address endpoint and the "我的地址"
     * title.
     */
    private int type;
    /**
     * Read once in init; it decides what a row tap does.
     */
    private boolean isSelect;
    private BaseAdapter<ListBean, ItemAddressBinding> adapter;

    @Override
    protected ActivityMyAddressBinding getBinding() {
        return ActivityMyAddressBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 1);
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        baseBinding.title.setText(type == 2 ? "联系人地址" : "我的地址");
        adapter = new BaseAdapter<ListBean, ItemAddressBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemAddressBinding binding, ListBean data) {
                binding.name.setText(data.name + "  " + data.phone);
                // Uses the s-prefixed fields joined by single spaces. For example, A, B, C and D
                // give "A B C D".
                binding.tvAddress.setText(data.sprovince + " " + data.scity + " " + data.sregion + " " + data.saddress);
                // The default badge shows only when isDefault is exactly the string "1". Null or
                // "0" hide it.
                binding.tvDefault.setVisibility(TextUtils.equals("1", data.isDefault) ? View.VISIBLE : View.GONE);
                // The listener is set on every bind, so a recycled row acts on the bean it now
                // shows.
                binding.getRoot().setOnClickListener(v -> {
                    if (isSelect) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", data);
                        setResult(112, intent);
                        finish();
                    } else {
                        // Edit mode starts the add screen without asking for a result, so the list
                        // picks up changes only through the refresh event below.
                        Intent intent = new Intent(mContext, AddAddressActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("bean", data);
                        startActivity(intent);
                    }
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemAddressBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        getList();
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, AddAddressActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        SpotsCallBack<ListBean> callBack = new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                adapter.loadData(bean.dataList);
                // Checked after loadData so the count reflects the new rows. For example, an empty
                // reply shows the label.
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        // One callback object serves both endpoints, so both replies are read as the same ListBean
        // shape.
        if (type == 2) {
            ObservableUtil.addObservable(RetrofitClient.getApiService().getCustPeiAddress(ObservableUtil.getRequestBody(map)), callBack);
        } else {
            ObservableUtil.addObservable(RetrofitClient.getApiService().getProdAddress(ObservableUtil.getRequestBody(map)), callBack);
        }
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        // super runs first, so the base activity's handling of the event still applies. Only type
        // 100 reloads this list; other types do nothing here.
        super.onMessageEvent(event);
        if (event.type == 100) {
            getList();
        }
    }
}
