/*
 * Shows a paged list of entries of one fixed type, split into category tabs that come from the
 * server. init sets up the list and its empty-state text, then asks for the categories. Their
 * answer fills the tab strip, makes the first category current and loads its first page. Choosing
 * a tab resets the list and pageNo and reloads. getList replaces the rows for page 1 and appends
 * them for later pages. A RefreshEvent of type 101 triggers the inherited autoRefresh.
 */
package com.dorrivik.elderlyhealthservices.ui.fra;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dorrivik.elderlyhealthservices.adapter.HomeDynamicsAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseFragment;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeDynamicsItemBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeDynamicsItemFra extends BaseFragment<FraHomeDynamicsItemBinding> {

    private HomeDynamicsAdapter adapter;
    /**
     * Fixed for the life of the fragment by the constructor and sent unchanged as "type" with
     * every list request.
     */
    private int type;
    /**
     * Categories from the latest category answer, in tab order, so a tab position indexes straight
     * into this list.
     */
    private ArrayList<ListBean> list = new ArrayList<>();
    /**
     * Id of the current category; null until the categories arrive. getList sends it and later
     * compares against it to detect a category switch.
     */
    private String cateId;

    public HomeDynamicsItemFra(int type) {
        this.type = type;
    }

    @Override
    protected FraHomeDynamicsItemBinding getBinding() {
        return FraHomeDynamicsItemBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init() {
        adapter = new HomeDynamicsAdapter();
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh(binding.layout.refreshLayout);
        // When notified of a whole-data change, shows the no-data text if the adapter has zero
        // items and hides it otherwise.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                binding.layout.tvNoData.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });

        // The categories must come first, because getList needs cateId; no list request is made
        // from init directly.
        getDongtCateList();
    }

    @Override
    public void initListener() {
        binding.tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Resets the adapter with null data before the new category's first page is
                // requested.
                adapter.loadData(null);
                cateId = list.get(position).id;
                // Page 1 makes the coming answer replace the rows instead of appending to the old
                // category's rows.
                pageNo = 1;
                getList();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("type", type);
        map.put("cateId", cateId);
        // Captured at send time so the callback can tell whether the user switched category
        // meanwhile.
        String sentCateId = cateId;
        ObservableUtil.addObservable(RetrofitClient.getApiService().findDongtList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(binding.layout.refreshLayout) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // A late answer for a category no longer selected is dropped.
                if (!TextUtils.equals(sentCateId, cateId)) return;
                totalPage = bean.totalPage;
                // Page 1 replaces the adapter data; for example pageNo 2 appends its rows after
                // those of page 1.
                if (pageNo == 1)
                    adapter.loadData(bean.dataList);
                else
                    adapter.addData(bean.dataList);
            }
        });
    }

    private void getDongtCateList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getDongtCateList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(getContext()) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // Cleared first so a repeated answer does not duplicate categories or tabs.
                list.clear();
                list.addAll(bean.dataList);
                // With zero categories no tabs are set, cateId stays unset and no list request is
                // made.
                if (list.size() > 0) {
                    String[] titles = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        // Only the first category seeds cateId, so the initial list shows that
                        // category.
                        if (i == 0) {
                            cateId = list.get(i).id;
                        }
                        titles[i] = list.get(i).title;
                    }
                    binding.tab.setTabData(titles);
                    getList();
                }
            }
        });
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        // Only refresh events of type 101 reload this list; other types are ignored here.
        if (event.type == 101) {
            autoRefresh();
        }
    }
}
