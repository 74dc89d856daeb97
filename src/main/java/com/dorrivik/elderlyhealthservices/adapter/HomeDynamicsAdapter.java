/*
 * Binds each ListBean into a row with an image loaded from img, the title and the content text;
 * clicks reach BaseAdapter's itemListener, which this class leaves for the host to set.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemHomeDynamicsBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

public class HomeDynamicsAdapter extends BaseAdapter<ListBean, ItemHomeDynamicsBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemHomeDynamicsBinding binding, ListBean data) {
        // Uses the context BaseAdapter takes from the RecyclerView on attach, which comes before
        // any bind.
        GlideUtil.loadImg(context, data.img, binding.image);
        binding.title.setText(data.title);
        binding.text.setText(data.content);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemHomeDynamicsBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
