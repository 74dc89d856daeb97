/*
 * Banner adapter over LocalMedia items that only inflates one shared page layout; being abstract,
 * it leaves onBindView to a subclass, which reaches the page's views through holder.binding.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.databinding.ItemVideoBannerBinding;
import com.luck.picture.lib.entity.LocalMedia;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 视频和图片轮播，每页的绘制由使用者的 onBindView 决定
 */
public abstract class MyVideoBannerAdapter extends BannerAdapter<LocalMedia, MyVideoBannerAdapter.BaseViewHolder> {

    public MyVideoBannerAdapter(List<LocalMedia> datas) {
        super(datas);
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemVideoBannerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Its own holder type, separate from BaseAdapter's, so onBindView receives
     * ItemVideoBannerBinding directly without a cast.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ItemVideoBannerBinding binding;

        /**
         * The binding's root becomes the holder's item view, so binding and view stay paired for
         * reuse.
         */
        public BaseViewHolder(ItemVideoBannerBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
