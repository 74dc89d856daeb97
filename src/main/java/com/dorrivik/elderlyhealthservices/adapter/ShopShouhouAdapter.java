/*
 * Fills each row of a vertical step list from a ListBean: the info text always, the date and a
 * reason line only when present, and a connector line plus image that depend on whether the row is
 * the last one.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopShouhouBinding;

public class ShopShouhouAdapter extends BaseAdapter<ListBean, ItemShopShouhouBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemShopShouhouBinding binding, ListBean data) {
        binding.text1.setText(data.info);
        // Both optional texts are hidden first because rows are recycled; without this a row would
        // keep the date or reason of an earlier item.
        binding.text2.setVisibility(View.GONE);
        binding.text3.setVisibility(View.GONE);
        // With 4 items only position 3 takes this branch, so the connector line stops at the final
        // entry.
        if (position == getItemCount() - 1) {
            binding.line.setVisibility(View.GONE);
            binding.image.setImageResource(R.drawable.rect_ccc_50);
        } else {
            binding.line.setVisibility(View.VISIBLE);
            binding.image.setImageResource(R.drawable.rect_main_50);
        }

        if (!TextUtils.isEmpty(data.date)) {
            binding.text2.setVisibility(View.VISIBLE);
            binding.text2.setText(data.date);
        }
        if (!TextUtils.isEmpty(data.juInfo)) {
            binding.text3.setVisibility(View.VISIBLE);
            binding.text3.setText("原因：" + data.juInfo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemShopShouhouBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
