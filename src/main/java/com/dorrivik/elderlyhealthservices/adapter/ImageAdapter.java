/*
 * Shows picked media as a list of images by loading each LocalMedia's path through GlideUtil; no
 * click behaviour is set here, so taps reach only a listener the host passes to setItemListener.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.databinding.ItemImageBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.luck.picture.lib.entity.LocalMedia;

//图片列表
public class ImageAdapter extends BaseAdapter<LocalMedia, ItemImageBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemImageBinding binding, LocalMedia data) {
        GlideUtil.loadImg(context, data.getPath(), binding.image);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row inflates its own ItemImageBinding, which BaseViewHolder keeps for the later
        // bind.
        return new BaseViewHolder(ItemImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
