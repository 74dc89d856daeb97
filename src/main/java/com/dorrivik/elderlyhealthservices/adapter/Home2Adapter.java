/*
 * Binds each ListBean into a row: headImg loaded through GlideUtil, then name with zhiWei,
 * hospitalName with label, and info on its own line; taps go only to a listener the host sets.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemHome2Binding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

public class Home2Adapter extends BaseAdapter<ListBean, ItemHome2Binding> {

    @Override
    protected void onBindViewHolder(int position, ItemHome2Binding binding, ListBean data) {
        GlideUtil.loadImg(context, data.headImg, binding.image);
        // Each pair is joined with two spaces, and a null field becomes the text "null" by string
        // concatenation, so a missing zhiWei shows as the name, two spaces, then null.
        binding.title.setText(data.name + "  " + data.zhiWei);
        binding.text.setText(data.hospitalName + "  " + data.label);
        binding.text1.setText(data.info);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemHome2Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
