/*
 * Lets an order screen pick a coupon. It reads totalPrice, the current couponId and type from the
 * intent. It then loads up to 100 coupons with status "1" in one request made from init, and keeps
 * only those whose manMoney is not above totalPrice. Both ways out finish with result code 112, so
 * the caller must tell them apart by whether the returned intent has a "bean" extra. getList is
 * empty because this screen has no paging or refresh.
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
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyJuanSelectBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemJuanSelectBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Usable coupons of one type (1 service, 2 shop) whose threshold totalPrice reaches. A row returns
 * "bean", 不使用 returns none; both with result 112.
 */
public class MyJuanSelectActivity extends BaseActivity<ActivityMyJuanSelectBinding> {
    /**
     * totalPrice is parsed into a BigDecimal for each coupon in the response; couponId only
     * decides which row is shown checked.
     */
    private String totalPrice, couponId;
    private BaseAdapter<ListBean, ItemJuanSelectBinding> adapter;

    @Override
    protected ActivityMyJuanSelectBinding getBinding() {
        return ActivityMyJuanSelectBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("选择优惠券");
        totalPrice = getIntent().getStringExtra("totalPrice");
        couponId = getIntent().getStringExtra("couponId");
        adapter = new BaseAdapter<ListBean, ItemJuanSelectBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemJuanSelectBinding binding, ListBean data) {
                binding.money.setText("￥" + data.money);
                binding.title.setText("满" + data.manMoney + "可用");
                // The row whose id equals the couponId passed in starts checked, so reopening the
                // picker shows the current choice.
                binding.checkbox.setChecked(TextUtils.equals(couponId, data.id));
                // Tapping anywhere on a row returns that row's bean and closes the screen,
                // whatever the checkbox state.
                binding.getRoot().setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("bean", data);
                    setResult(112, intent);
                    finish();
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemJuanSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));

        Map<String, Object> map = new HashMap<>();
        // One request for page 1 with 100 rows is the whole list; coupons past the 100th are not
        // fetched.
        map.put("pageNo", "1");
        map.put("pageSize", "100");
        // type is read here rather than stored, and defaults to 2 when the intent lacks it.
        map.put("type", getIntent().getIntExtra("type", 2) + "");
        map.put("status", "1");
        ObservableUtil.addObservable(RetrofitClient.getApiService().findCouponList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                ArrayList<ListBean> list = new ArrayList<>();
                for (ListBean listBean : bean.dataList) {
                    // BigDecimal comparison avoids floating-point rounding. totalPrice "99.5"
                    // against manMoney "100" gives -1 and the coupon is dropped, while "100.00"
                    // against "100" gives 0 and it is kept, since compareTo ignores scale.
                    if (new BigDecimal(totalPrice).compareTo(new BigDecimal(listBean.manMoney)) >= 0) {
                        list.add(listBean);
                    }
                }
                adapter.loadData(list);
                // The empty view appears when no coupon passes the threshold, even if the server
                // returned some.
                binding.layout.tvNoData.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            // An intent with no extras under the same code 112 tells the caller that no coupon is
            // used.
            setResult(112, new Intent());
            finish();
        });
    }

    @Override
    protected void getList() {
    }
}
