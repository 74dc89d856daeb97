/*
 * Shows a submitted-request notice whose wording depends on the "type" extra. Type 1, also the
 * default when no type is passed, gives the refund message; any other value gives the general one.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityTuiSuccessBinding;

//退款申请已提交 type 1商城
public class TuiSuccessActivity extends BaseActivity<ActivityTuiSuccessBinding> {

    @Override
    protected ActivityTuiSuccessBinding getBinding() {
        return ActivityTuiSuccessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("提交成功");
        binding.text.setText(getIntent().getIntExtra("type", 1) == 1 ? "退款申请已提交，请等待商家处理" : "申请已提交，请等待处理");
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
    }
}
