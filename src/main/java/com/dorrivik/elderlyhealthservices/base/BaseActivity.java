/*
 * Base for the app's screens: it wraps each subclass's view binding inside a shared frame with a
 * status bar spacer, back text and a permission notice, then hands control to init and
 * initListener. It also keeps paging state for pull-to-refresh lists and tracks whether the screen
 * is in the foreground. It listens on EventBus for RefreshEvent type -100 to show the permission
 * notice or permission dialogs. Restored state is not reused; the app restarts at MainAcivity
 * instead.
 */
package com.dorrivik.elderlyhealthservices.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.gyf.immersionbar.ImmersionBar;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityBaseBinding;
import com.dorrivik.elderlyhealthservices.ui.MainAcivity;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the binding type VB and implement getBinding, init, initListener and getList;
 * getList is abstract even for screens without a list.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends FragmentActivity {
    public FragmentActivity mContext;
    /**
     * Page counter for paged lists; refresh and autoRefresh reset it to 1, and load more
     * increments it before getList runs.
     */
    public int pageNo = 1;
    /**
     * Subclasses are expected to set this; while it stays 0, load more never fetches because
     * pageNo is already at least 1.
     */
    public int totalPage;
    public ActivityBaseBinding baseBinding;
    public VB binding;
    public int statusBarHeight;
    protected boolean isShow = false;//当前activity是否在显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // Registered here and unregistered in onDestroy, so the subscriber lives as long as the
        // activity.
        EventBus.getDefault().register(this);
        mContext = this;
        baseBinding = ActivityBaseBinding.inflate(getLayoutInflater());
        setContentView(baseBinding.getRoot());

        baseBinding.leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseBinding.leftText.setVisibility(View.INVISIBLE);
                BaseActivity.this.finish();
            }
        });

        // The subclass binding must exist before init, since subclasses reach their views through
        // binding there, and it is added under the shared frame's content area.
        binding = getBinding();
        baseBinding.contentLayout.addView(binding.getRoot());
        init(savedInstanceState);
        initListener();

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero identifier means the system dimension was not found, and the spacer then keeps
        // its layout height.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelOffset(resourceId);
            baseBinding.statusBar.getLayoutParams().height = statusBarHeight;
        }
        Log.e("TAD", getClass().getSimpleName());
    }

    protected abstract VB getBinding();

    protected abstract void init(Bundle savedInstanceState);

    public abstract void initListener();

    protected SmartRefreshLayout refreshLayout;

    protected void refresh(SmartRefreshLayout refresh) {
        refreshLayout = refresh;
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example with pageNo 3 and totalPage 3 the footer just finishes; with
                // totalPage 5 the page becomes 4 and getList fetches it.
                if (pageNo >= totalPage) {
                    refreshLayout.finishLoadMore(true);
                } else {
                    pageNo++;
                    getList();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                getList();
            }
        });
    }

    protected abstract void getList();

    /**
     * Reloads the first page directly through getList, without going through the refresh layout's
     * listener.
     */
    protected void autoRefresh() {
        pageNo = 1;
        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //应用内重启到首页
        Intent intent = new Intent(mContext, MainAcivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity of the task, so the restored
        // screens are not shown with their old state.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (event.type == -100) {
            // Every registered BaseActivity in the back stack receives the event; only the one in
            // the foreground, as set in onResume, reacts, so one notice or dialog appears.
            if (!isShow) {
                return;
            }
            if (TextUtils.equals("1", event.id)) {
                baseBinding.tvQuanxian.setText(event.msg);
                baseBinding.tvQuanxian.setVisibility(View.VISIBLE);
                // The notice hides itself after 5000 ms; ThreadMode.MAIN means this Handler is
                // created on, and posts to, the main looper.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        baseBinding.tvQuanxian.setVisibility(View.GONE);
                    }
                }, 5000);
            } else if (TextUtils.equals("2", event.id)) {
                // id 2 asks for storage access: the dialog explains the reason, and only its
                // confirm button shows the notice and starts the system request with code 1000.
                NormalDialog dialog = new NormalDialog(mContext, "乐龄之家申请存储权限用于上传头像，评价图片，保存邀请二维码，聊天内图片文件上传。",
                        "", "取消", "确定", new ComentLister() {
                    @Override
                    public void comfir(Object dialog, String msg) {
                        baseBinding.tvQuanxian.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                baseBinding.tvQuanxian.setVisibility(View.GONE);
                            }
                        }, 5000);
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                    }
                });
                dialog.show();
                baseBinding.tvQuanxian.setText("乐龄之家申请存储权限用于上传头像，评价图片，保存邀请二维码，聊天内图片文件上传。");
            } else if (TextUtils.equals("3", event.id)) {
                // id 3 does the same for phone calls with request code 2000, whose result is
                // handled in onRequestPermissionsResult.
                NormalDialog normalDialog = new NormalDialog(mContext, "请求权限拨打电话。",
                        "", "取消", "确定", new ComentLister() {
                    @Override
                    public void comfir(Object dialog, String msg) {
                        baseBinding.tvQuanxian.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                baseBinding.tvQuanxian.setVisibility(View.GONE);
                            }
                        }, 5000);
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{Manifest.permission.CALL_PHONE}, 2000);
                    }
                });
                normalDialog.show();
                baseBinding.tvQuanxian.setText("请求权限拨打电话");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2000) {
            // An empty result array, as when the request is interrupted, counts as a denial too.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //拨打电话权限被拒绝
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With "never ask again" ticked no rationale is due, and only the app's settings
                    // page can grant it. After a single denial only a toast is shown. Nothing
                    // happens below API 23.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        // 跳转到应用详情页手动开启权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } else {
                        ToastUtil.toastForShort("权限被拒绝，无法拨打电话。");
                    }
                }
            }
        }
    }
}
