/*
 * Settings screen that maps each row to an action. Five rows open WebActivity with a title and a
 * page id, one shows a dial dialog for the stored "kefu" number, and one opens the FAQ screen.
 * Logging out posts RefreshEvent(-1) on the default EventBus. Account cancellation asks for
 * confirmation, sends the request, and posts that same event on success, so this screen itself
 * does no sign-out work beyond posting the event.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivitySystemSettingBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.WebActivity;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.ui.dialog.TelDialog;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件描述：系统设置页面
 */
public class SystemSettingActivity extends BaseActivity<ActivitySystemSettingBinding> {

    @Override
    protected ActivitySystemSettingBinding getBinding() {
        return ActivitySystemSettingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("系统设置");
    }

    @Override
    public void initListener() {
        // Each web row passes its own id string: text8→"4", text1→"5", text2→"2", text4→"3",
        // text6→"1". Adding a page means choosing another id alongside the title.
        binding.text8.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", "关于我们");
            intent.putExtra("id", "4");
            startActivity(intent);
        });
        binding.text1.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", "软件使用许可协议");
            intent.putExtra("id", "5");
            startActivity(intent);
        });
        binding.text2.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("id", "2");
            startActivity(intent);
        });
        binding.text4.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", "下单须知");
            intent.putExtra("id", "3");
            startActivity(intent);
        });
        binding.text6.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("id", "1");
            startActivity(intent);
        });
        binding.text3.setOnClickListener(v -> {
            // An empty string is passed when no "kefu" number has been stored.
            new TelDialog(mContext, SharePrefUtil.getString("kefu", "")).show();
        });
        binding.text5.setOnClickListener(v -> {
            startActivity(new Intent(mContext, FAQActivity.class));
        });
        binding.text7.setOnClickListener(v -> {
            // The request is only sent from the dialog's confirm callback; cancelling the dialog
            // does nothing.
            new NormalDialog(mContext, "注销账号?", "", "取消", "注销", new ComentLister() {
                @Override
                public void comfir(Object obj, String type) {
                    userlogoff();
                }
            }).show();
        });
        // This is the same event posted after a successful cancellation, so both paths share one
        // sign-out handler.
        binding.loginOut.setOnClickListener(v -> {
            //退出登录
            EventBus.getDefault().post(new RefreshEvent(-1));
        });
    }

    //注销账号
    private void userlogoff() {
        // The body is an empty map, so the request carries no parameters of its own.
        HashMap<String,Object> map=new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().userlogoff(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<String>(mContext){
                    @Override
                    public void onResponse(ResultBean<String> resultBean) {
                        // The event is posted only from onResponse, after the base callback has
                        // run.
                        super.onResponse(resultBean);
                        //退出登录
                        EventBus.getDefault().post(new RefreshEvent(-1));
                    }
                }
        );
    }

    /**
     * Nothing is loaded for this screen.
     */
    @Override
    protected void getList() {
    }
}
