/*
 * Base for view-binding fragments with paged lists: onCreateView returns getBinding's root,
 * onViewCreated registers with EventBus and then calls init and initListener, and onDestroyView
 * unregisters. Paging state sits in pageNo and totalPage, which refresh wires to a
 * SmartRefreshLayout so a pull-down reloads page 1 and a pull-up asks getList for the next page.
 */
package com.dorrivik.elderlyhealthservices.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment counterpart of BaseActivity: getBinding's root is the view, init and initListener run
 * once it exists, and EventBus delivers only while the view is there.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    public VB binding;
    public int pageNo = 1;
    /**
     * Zero until a subclass stores the page count; while it is zero every load-more finishes at
     * once, since pageNo 1 >= 0.
     */
    public int totalPage;
    protected SmartRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = getBinding();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the view exists and unregistered in onDestroyView, so each view
        // lifetime registers once; EventBus throws if the same object is registered twice.
        EventBus.getDefault().register(this);
        init();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected abstract VB getBinding();

    protected abstract void init();

    public abstract void initListener();

    protected abstract void getList();

    /**
     * Same paging as BaseActivity: load-more stops once pageNo reaches totalPage.
     */
    protected void refresh(SmartRefreshLayout refresh) {
        refreshLayout = refresh;
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: pageNo 2 with totalPage 3 loads page 3; at pageNo 3 the footer is
                // closed without a request.
                if (pageNo >= totalPage) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    pageNo++;
                    getList();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets to page 1 before loading, so getList sees pageNo 1 on every pull-down.
                pageNo = 1;
                getList();
            }
        });
    }

    /**
     * Loads page 1 directly, without the refresh header animation or any use of refreshLayout.
     */
    protected void autoRefresh() {
        pageNo = 1;
        getList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
    }
}
