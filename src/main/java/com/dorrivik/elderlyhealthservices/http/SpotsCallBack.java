/*
 * Base RxJava observer for ResultBean replies; screens use it as an anonymous subclass that
 * overrides one onResponse. The chosen constructor decides the loading feedback: none, a modal
 * spinner dialog opened in onSubscribe, or a SmartRefreshLayout whose refresh and load-more are
 * stopped when the reply or error comes.
 */
package com.dorrivik.elderlyhealthservices.http;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Code 200 calls onResponse(ResultBean), which by default hands result to onResponse(T). Any
 * other code toasts the server's msg and calls no onResponse; 401 (not logged in) also posts
 * RefreshEvent(-1). The loading dialog and the refresh layout are closed in every case.
 */
public class SpotsCallBack<T> implements Observer<ResultBean<T>> {
    private Dialog dialog;
    private SmartRefreshLayout refreshLayout;

    /**
     * No dialog and no refresh layout, so the request runs without any loading feedback.
     */
    public SpotsCallBack() {
    }

    /**
     * The dialog holds only a spinner and is shown in onSubscribe; touching outside it does not
     * close it.
     */
    public SpotsCallBack(Context context) {
        dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
    }

    public SpotsCallBack(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (dialog != null) dialog.show();
    }

    @Override
    public void onNext(ResultBean<T> bean) {
        // finish runs before the code check, so the dialog is already gone when onResponse starts
        // another screen or dialog.
        finish();
        if (bean.code == 200) {
            onResponse(bean);
        } else {
            ToastUtil.toastForShort(bean.msg);
            if (bean.code == 401) {
                EventBus.getDefault().post(new RefreshEvent(-1));
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        finish();
        // Transport or parsing failures end here with a generic toast and no onResponse call.
        ToastUtil.toastForShort("网络异常，请稍后重试");
    }

    @Override
    public void onComplete() {
        // A second finish after onNext is harmless for the dialog because of the isShowing check.
        finish();
    }

    /**
     * Subclasses override this to reach the whole bean (msg, totalPage, dataList, value, prepay
     * data) and call super only if they also want onResponse(T) to run.
     */
    public void onResponse(ResultBean<T> bean) {
        onResponse(bean.result);
    }

    public void onResponse(T result) {
    }

    private void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }
}
