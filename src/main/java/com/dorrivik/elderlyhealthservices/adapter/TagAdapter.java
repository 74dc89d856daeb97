/*
 * Single-choice tag list: each bind paints the tag at selectPos with the main-color border and
 * every other tag with the grey one, and a tap moves selectPos, redraws all rows and then calls
 * itemListener.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemTagBinding;

/**
 * Tags of one spec level; the tag at selectPos is marked. type 2 shows specName, other types name.
 */
public class TagAdapter extends BaseAdapter<ListBean, ItemTagBinding> {
    private int type;
    /**
     * Starts at 0, so the first tag is marked until setSelectPos or a tap changes it; setSelectPos
     * does not redraw by itself.
     */
    private int selectPos;

    public void setType(int type) {
        this.type = type;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    protected void onBindViewHolder(int position, ItemTagBinding binding, ListBean data) {
        binding.text.setText(type == 2 ? data.specName : data.name);
        binding.text.setBackgroundResource(position == selectPos ? R.drawable.bg_border_maincolor_5 : R.drawable.bg_border_ccc_5);
        // Replaces the root listener BaseAdapter set just before this bind, so itemListener is
        // called from here after the selection has moved.
        binding.getRoot().setOnClickListener(v -> {
            selectPos = position;
            // Redraws every row so the old tag loses its border and the new one gains it.
            notifyDataSetChanged();
            if (itemListener != null) itemListener.onItem(binding, data, position);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemTagBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
