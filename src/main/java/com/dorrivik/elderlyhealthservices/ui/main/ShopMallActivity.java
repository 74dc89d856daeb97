/*
 * Lists products page by page, with a cart shortcut in the title bar. Tapping a row opens
 * GoodsDetailActivity with that row's id. getList posts the base pageNo and the type extra to
 * findProdList and records totalPage. It then replaces the rows for page 1 or appends them for
 * later pages. The same screen can list different product sets depending on the type it is started
 * with.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.Home1Adapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemHome1Binding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

public class ShopMallActivity extends BaseActivity<ActivityListBinding> {
    private Home1Adapter adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("商城/租赁");
        // The right-hand title text serves as the cart button; its click is set in initListener.
        baseBinding.rightText.setText("购物车");
        baseBinding.rightText.setVisibility(View.VISIBLE);
        adapter = new Home1Adapter();
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {
        // Opens the cart without asking for a result; the cart reloads itself in onResume.
        baseBinding.rightText.setOnClickListener(v -> startActivity(new Intent(mContext, ShopCartActivity.class)));
        adapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemHome1Binding>() {
            @Override
            public void onItem(ItemHome1Binding binding, ListBean data, int position) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("id", data.id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        // The int extra becomes a String before sending, so the default type 1 goes out as "1".
        map.put("type", getIntent().getIntExtra("type", 1) + "");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findProdList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                totalPage = bean.totalPage;
                // Page 1 replaces the rows so a refresh starts clean. A later page, such as pageNo
                // 3, appends to the two pages already shown.
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
            }
        });
    }
}
