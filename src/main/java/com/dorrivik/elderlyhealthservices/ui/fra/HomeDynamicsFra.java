/*
 * Tab fragment that holds no list of its own: on init it places a HomeDynamicsItemFra built with 1
 * into its container, replacing whatever was there, and it sets no listeners and loads nothing.
 */
package com.dorrivik.elderlyhealthservices.ui.fra;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseFragment;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeDynamicsBinding;

public class HomeDynamicsFra extends BaseFragment<FraHomeDynamicsBinding> {

    @Override
    protected FraHomeDynamicsBinding getBinding() {
        return FraHomeDynamicsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init() {
        getChildFragmentManager().beginTransaction().replace(R.id.container, new HomeDynamicsItemFra(1)).commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {

    }
}
