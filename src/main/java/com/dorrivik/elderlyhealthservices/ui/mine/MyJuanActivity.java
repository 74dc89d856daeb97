/*
 * Shows coupons in one of two modes chosen by the intent's type (default 2). Type 1 adds center
 * "1" to the findCouponList request and shows a claim button on each row; any other type hides the
 * button. Claiming calls receiveCoupon with the row's id. On success it shows a toast and reloads
 * through autoRefresh, so the row's isLing state comes back from the server. Paging follows the
 * usual pattern: send pageNo, store totalPage, then replace the rows on page 1 or append them
 * after.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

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
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemJuanBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Coupons: type 1 the centre, where an unclaimed coupon can be claimed; type 2 mine.
 */
public class MyJuanActivity extends BaseActivity<ActivityListBinding> {
    /**
     * Fixed in init. The row binder reads it to show or hide the button, and getList reads it to
     * add the center flag.
     */
    private int type;
    private BaseAdapter<ListBean, ItemJuanBinding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 2);
        baseBinding.title.setText(type == 1 ? "领券中心" : "我的优惠券");
        adapter = new BaseAdapter<ListBean, ItemJuanBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemJuanBinding binding, ListBean data) {
                binding.title.setText(data.title);
                // Amount line: for example, money 10 and manMoney 100 give "￥10  满100可用".
                binding.text.setText("￥" + data.money + "  满" + data.manMoney + "可用");
                binding.text1.setText("有效期至" + data.endDate);
                // The button exists only in type 1. In other modes it is GONE, so the listener set
                // below cannot be tapped.
                binding.btn.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                // isLing equal to "1" marks a claimed coupon; any other value, null included,
                // reads as unclaimed, because TextUtils.equals accepts null.
                binding.btn.setText(TextUtils.equals("1", data.isLing) ? "已领取" : "领取");
                binding.btn.setOnClickListener(v -> {
                    // Taps on an already claimed coupon do nothing, so this row does not send a
                    // second claim.
                    if (!TextUtils.equals("1", data.isLing)) receiveCoupon(data.id);
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemJuanBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {

    }

    /**
     * Sends only the coupon id. After success the whole list is reloaded instead of updating the
     * one row locally.
     */
    private void receiveCoupon(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().receiveCoupon(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
            @Override
            public void onResponse(ResultBean<String> bean) {
                super.onResponse(bean);
                ToastUtil.toastForShort("领取成功");
                // Reloading fetches the row again with its new isLing, which switches the button
                // text to 已领取.
                autoRefresh();
            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        if (type == 1) map.put("center", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findCouponList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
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
}
