package com.dorrivik.elderlyhealthservices.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses create a BaseViewHolder around their item binding and bind rows in
 * onBindViewHolder(position, binding, data). A root click goes to itemListener; a subclass may set
 * its own root listener in its bind, which replaces this one.
 */
public abstract class BaseAdapter<T, VB extends ViewBinding> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public onItemListener<T, VB> itemListener;
    private List<T> data = new ArrayList<>();

    public interface onItemListener<T, VB> {
        void onItem(VB binding, T data, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ViewBinding binding;

        public BaseViewHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    protected abstract void onBindViewHolder(int position, VB binding, T data);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VB binding = (VB) ((BaseViewHolder) holder).binding;
        // A subclass may show an extra cell past the data (e.g. an add button); it gets null data.
        T item = position < data.size() ? data.get(position) : null;
        binding.getRoot().setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItem(binding, item, position);
        });
        onBindViewHolder(position, binding, item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void loadData(List<T> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) return;
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public List<T> getData() {
        return data;
    }

    public void setItemListener(onItemListener<T, VB> itemListener) {
        this.itemListener = itemListener;
    }
}
