/*
 * Books a hospital visit. The patient is picked in VisitorActivity and comes back through
 * onActivityResult, and the time text comes from YuyueTimeDialog. Submit checks that both are set,
 * posts the hospital id, patient id and time text to saveYuyue, and closes the screen inside the
 * reply callback. getList is empty because nothing is loaded up front.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyYuyueBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.YuyueTimeDialog;
import com.dorrivik.elderlyhealthservices.ui.mine.VisitorActivity;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 就医绿通预约：id 为医院 id，tiInfo 为预约须知
 */
public class MyYuyueActivity extends BaseActivity<ActivityMyYuyueBinding> {
    /**
     * jiuId is set only by the VisitorActivity result and is null until then, which the submit
     * check relies on.
     */
    private String id, jiuId;

    @Override
    protected ActivityMyYuyueBinding getBinding() {
        return ActivityMyYuyueBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("预约");
        id = getIntent().getStringExtra("id");
        binding.tvTiInfo.setText(getIntent().getStringExtra("tiInfo"));
    }

    @Override
    public void initListener() {
        binding.tvVisitor.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, VisitorActivity.class);
            // Request code 111 here is the one onActivityResult matches.
            intent.putExtra("type", 1);
            startActivityForResult(intent, 111);
        });
        binding.tvTime.setOnClickListener(v -> new YuyueTimeDialog(mContext, new ComentLister<String>() {
            @Override
            public void comfir(String date, String s) {
                binding.tvTime.setText(s);
            }
        }).show());
        binding.btnSubmit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(jiuId)) {
                ToastUtil.toastForShort("请选择就诊人");
                return;
            }
            // The time label doubles as state: it stays empty until the dialog writes to it.
            if (TextUtils.isEmpty(binding.tvTime.getText())) {
                ToastUtil.toastForShort("请选择预约时间");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("hospitalId", id);
            map.put("jiuId", jiuId);
            map.put("yueDate", binding.tvTime.getText().toString());
            ObservableUtil.addObservable(RetrofitClient.getApiService().saveYuyue(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>(mContext) {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    ToastUtil.toastForShort("预约成功");
                    finish();
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 111, the result code 112 and a non-null intent must all match before
        // the bean is read. Backing out of VisitorActivity therefore leaves jiuId and the label
        // unchanged.
        if (requestCode == 111 && resultCode == 112 && data != null) {
            ListBean bean = (ListBean) data.getSerializableExtra("bean");
            jiuId = bean.id;
            binding.tvVisitor.setText(bean.name + "  " + bean.phone);
        }
    }

    @Override
    protected void getList() {
    }
}
