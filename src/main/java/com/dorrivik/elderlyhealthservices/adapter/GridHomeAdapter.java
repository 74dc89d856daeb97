/*
 * Binds each GridBean into a grid cell, showing its drawable resource as the image and its name as
 * the label; BaseAdapter supplies the data list, the click dispatch and the holder that carries
 * the binding.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.GridBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemGridHomeBinding;

public class GridHomeAdapter extends BaseAdapter<GridBean, ItemGridHomeBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemGridHomeBinding binding, GridBean data) {
        binding.image.setImageResource(data.icon);
        binding.text.setText(data.name);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row to itself.
        return new BaseViewHolder(ItemGridHomeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
