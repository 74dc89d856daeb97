/*
 * Lists the user's visitors page by page from getCustVisetInfoList. When opened with type 1, a tap
 * returns the chosen row to the caller. init builds an inline adapter that shows name, sex and
 * phone on one line and the ID number below, then loads page pageNo. Each response stores
 * totalPage and either replaces or appends rows, depending on the page. initListener attaches the
 * tap handler to the adapter that init made, so it needs init to have run first.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemVisitorBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 就诊人列表，type 1 时点击一行带回 bean（结果码 112）
 */
public class VisitorActivity extends BaseActivity<ActivityListBinding> {
    /**
     * 0 when the extra is missing, which makes the tap handler do nothing. Only 1 picks a row.
     */
    private int type;
    private BaseAdapter<ListBean, ItemVisitorBinding> adapter;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("选择就诊人");
        type = getIntent().getIntExtra("type", 0);
        adapter = new BaseAdapter<ListBean, ItemVisitorBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemVisitorBinding binding, ListBean bean) {
                // TextUtils.equals also accepts null, so sex "1" shows 男 and anything else, null
                // included, shows 女. The parts are joined by three spaces, as in "N   男   P".
                binding.name.setText(bean.name + "   " + (TextUtils.equals("1", bean.sex) ? "男" : "女") + "   " + bean.phone);
                binding.text.setText("身份证  " + bean.idcard);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemVisitorBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        refresh(binding.layout.refreshLayout);
        getList();
    }

    @Override
    public void initListener() {
        adapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemVisitorBinding>() {
            @Override
            public void onItem(ItemVisitorBinding binding, ListBean bean, int position) {
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    setResult(112, intent);
                    // The result only reaches the caller once this screen finishes, so finish must
                    // follow setResult.
                    finish();
                }
            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        // pageNo and totalPage are inherited fields. Only the page number is sent.
        map.put("pageNo", pageNo);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getCustVisetInfoList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // Overwritten on every response, later pages included, so it always matches the
                // last reply.
                totalPage = bean.totalPage;
                // Page 1 replaces the rows; page 2 or later appends, so page 1's rows stay above
                // page 2's.
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
                // Counted after the merge, so the no-data text shows only when all loaded pages
                // came back empty.
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
