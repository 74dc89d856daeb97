/*
 * Shows a group's avatar, name and ID straight from the "image", "name" and "groupId" extras.
 * There is no network request, so the screen is only as current as the values the caller passed.
 */
package com.dorrivik.elderlyhealthservices.ui.msg;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityQrQunBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

/**
 * 扫码得到的群
 */
public class QrQunActivity extends BaseActivity<ActivityQrQunBinding> {

    @Override
    protected ActivityQrQunBinding getBinding() {
        return ActivityQrQunBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("群资料");
        GlideUtil.loadImg(mContext, getIntent().getStringExtra("image"), binding.image);
        binding.name.setText(getIntent().getStringExtra("name"));
        // A missing groupId shows as 群ID：null, since string concatenation turns null into that
        // word.
        binding.text.setText("群ID：" + getIntent().getStringExtra("groupId"));
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
    }
}
