/*
 * Shows health news by placing a HomeDynamicsItemFra, built with argument 2, into the container
 * view. The screen loads nothing itself, so its listener and getList hooks stay empty.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyZixunBinding;
import com.dorrivik.elderlyhealthservices.ui.fra.HomeDynamicsItemFra;

public class MyZixunActivity extends BaseActivity<ActivityMyZixunBinding> {

    @Override
    protected ActivityMyZixunBinding getBinding() {
        return ActivityMyZixunBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("健康资讯");
        // replace swaps this single fragment in for whatever the container already holds, rather
        // than stacking on top of it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeDynamicsItemFra(2)).commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {

    }
}
