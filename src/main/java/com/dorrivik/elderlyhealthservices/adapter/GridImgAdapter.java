/*
 * Shows uploaded pictures as grid cells, with the trailing add cell bound with null data because
 * its position lies past the list.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.databinding.ItemGridImgBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

/**
 * Uploaded picture URLs, followed by an add cell at position == size while fewer than maxSize.
 */
public class GridImgAdapter extends BaseAdapter<String, ItemGridImgBinding> {
    /**
     * Zero until setMaxSize is called, so with the default no add cell appears for any list size,
     * since size < 0 is never true.
     */
    private int maxSize;

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public int getItemCount() {
        // Example: maxSize 9 with 3 pictures gives 4 cells, the fourth being the add cell; with 9
        // pictures it gives 9 and the add cell is gone.
        return getData().size() < maxSize ? getData().size() + 1 : getData().size();
    }

    @Override
    protected void onBindViewHolder(int position, ItemGridImgBinding binding, String data) {
        // Null marks the add cell, so a null entry inside the list would show the add icon too.
        if (data == null) {
            binding.image.setImageResource(android.R.drawable.ic_input_add);
        } else {
            GlideUtil.loadImg(context, data, binding.image);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemGridImgBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
