/*
 * Shows a payment-success message and the paid amount, both taken from the starting intent.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityPaySuccessBinding;

//支付成功 type 1服务 2商城
public class PaySuccessActivity extends BaseActivity<ActivityPaySuccessBinding> {

    @Override
    protected ActivityPaySuccessBinding getBinding() {
        return ActivityPaySuccessBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("支付成功");
        // A missing type defaults to 1, the service text. Any value other than 1 shows the
        // goods-purchase text.
        binding.text.setText(getIntent().getIntExtra("type", 1) == 1 ? "服务预约成功" : "商品购买成功");
        binding.money.setText("￥" + getIntent().getStringExtra("money"));
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
    }
}
