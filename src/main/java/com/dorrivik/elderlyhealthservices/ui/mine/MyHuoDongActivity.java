/*
 * Lists activities for one type read from the intent (default 2), paging through findActivityList
 * like the other list screens: pageNo is sent with type, page 1 replaces the rows and later pages
 * append. Tapping a row opens SignOneActivity with the row's bean and the opposite type, so list
 * type 1 opens the check-in as type 2 and any other list type opens it as type 1. The screen
 * reloads itself through autoRefresh when a RefreshEvent with type 100 arrives, which is the event
 * the refund, cancel and evaluate screens in this package post after a successful request.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemHome1Binding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Activities: type 1 the ones I checked in to, 2 all; a row opens the check-in, showing its code
 * for mine (type 2) or scanning for the others (type 1).
 */
public class MyHuoDongActivity extends BaseActivity<ActivityListBinding> {
    /**
     * Read once in init. It picks the title, is sent as a string with every page request, and
     * decides the type handed to SignOneActivity.
     */
    private int type;
    private BaseAdapter<ListBean, ItemHome1Binding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 2);
        baseBinding.title.setText(type == 1 ? "我的活动" : "活动资讯");
        adapter = new BaseAdapter<ListBean, ItemHome1Binding>() {
            @Override
            protected void onBindViewHolder(int position, ItemHome1Binding binding, ListBean data) {
                // Each row shows the activity's image, title, start date and address.
                GlideUtil.loadImg(context, data.img, binding.image);
                binding.title.setText(data.title);
                binding.text.setText(data.startDate);
                binding.text1.setText(data.address);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemHome1Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {
        // Row taps pass the whole bean along, so SignOneActivity gets the row's data without a
        // second request.
        adapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemHome1Binding>() {
            @Override
            public void onItem(ItemHome1Binding binding, ListBean data, int position) {
                Intent intent = new Intent(mContext, SignOneActivity.class);
                intent.putExtra("bean", data);
                // The type is inverted: a list of type 1 sends 2, and any other list type sends 1.
                intent.putExtra("type", type == 1 ? 2 : 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        // type is sent as a string ("1" or "2"), while pageNo is sent as the inherited number.
        map.put("type", type + "");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findActivityList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                totalPage = bean.totalPage;
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
            }
        });
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        // Only event type 100 triggers a reload; other types are left to the base handler called
        // just above.
        if (event.type == 100) {
            autoRefresh();
        }
    }
}
