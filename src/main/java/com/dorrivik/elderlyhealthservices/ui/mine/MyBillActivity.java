/*
 * Shows the balance records as a paged list. init builds an inline adapter and binds it to the
 * shared list layout, hands the refresh layout to the base class's refresh, and then loads the
 * first page by calling getList. getList sends the inherited pageNo to findBalanceList. In the
 * response it stores totalPage, then replaces the rows when pageNo is 1 or appends them for later
 * pages. So the base class's paging fields and this method must agree on which page was requested.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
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
 * The balance records (top-ups, payments, withdrawals, refunds), newest first, paged.
 */
public class MyBillActivity extends BaseActivity<ActivityListBinding> {
    /**
     * Built in init before getList is called there, so the first response has an adapter to fill.
     */
    private BaseAdapter<ListBean, ItemBillBinding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("我的账单");
        adapter = new BaseAdapter<ListBean, ItemBillBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemBillBinding binding, ListBean data) {
                binding.text1.setText(data.title);
                binding.text2.setText(data.createDate);
                binding.text3.setText(data.money);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemBillBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        binding.layout.recycler.setAdapter(adapter);
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        // The body carries only pageNo, and the callback is given the refresh layout rather than
        // the context.
        ObservableUtil.addObservable(RetrofitClient.getApiService().findBalanceList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                totalPage = bean.totalPage;
                // Page 1 replaces the adapter's rows so that reloading the first page starts over;
                // any other page is appended, so pageNo 3 adds its rows after those of pages 1 and
                // 2.
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
            }
        });
    }
}
