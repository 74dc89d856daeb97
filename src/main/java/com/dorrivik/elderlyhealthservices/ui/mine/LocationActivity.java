/*
 * Prefills the first three fields from saved preferences and leaves the street field as the layout
 * provides it. Submit builds a SelectAddressBean from the four fields plus the saved lat and lng
 * and returns it to the caller. Nothing is checked, so empty fields or missing coordinates go back
 * as empty strings.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.SelectAddressBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityLocationBinding;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;

/**
 * Location form: province, city, district and street, prefilled from the saved location, whose
 * coordinates go with the typed address. Returns "address" with result 1.
 */
public class LocationActivity extends BaseActivity<ActivityLocationBinding> {

    @Override
    protected ActivityLocationBinding getBinding() {
        return ActivityLocationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("选择位置");
        binding.text1.setText(SharePrefUtil.getString("province", ""));
        binding.text2.setText(SharePrefUtil.getString("city", ""));
        binding.text3.setText(SharePrefUtil.getString("district", ""));
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            SelectAddressBean bean = new SelectAddressBean();
            // Coordinates come from preferences rather than from the typed text, so editing the
            // fields does not change them.
            bean.lat = SharePrefUtil.getString("lat", "");
            bean.lng = SharePrefUtil.getString("lng", "");
            bean.province = binding.text1.getText().toString();
            bean.city = binding.text2.getText().toString();
            bean.area = binding.text3.getText().toString();
            bean.address = binding.text4.getText().toString();
            Intent intent = new Intent();
            intent.putExtra("address", bean);
            // Result code 1 is used rather than RESULT_OK (-1), so a caller has to test for 1.
            setResult(1, intent);
            finish();
        });
    }

    @Override
    protected void getList() {
    }
}
