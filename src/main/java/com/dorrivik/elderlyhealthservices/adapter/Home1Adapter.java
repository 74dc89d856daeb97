/*
 * Binds service ListBeans into image, title, price and sales rows; the default tap handler lives
 * in BaseAdapter's itemListener, which the root click of every row calls with that row's bean.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemHome1Binding;
import com.dorrivik.elderlyhealthservices.ui.main.MyServicesDetailActivity;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

/**
 * Services with image, name, price and sales; a row opens the service detail unless the host
 * sets its own item listener.
 */
public class Home1Adapter extends BaseAdapter<ListBean, ItemHome1Binding> {

    public Home1Adapter() {
        // Installed in the constructor so it is in place before any bind; a later setItemListener
        // call overwrites it.
        setItemListener(new onItemListener<ListBean, ItemHome1Binding>() {
            @Override
            public void onItem(ItemHome1Binding binding, ListBean data, int position) {
                // context is filled in by BaseAdapter when the adapter is attached, which happens
                // before any row can be bound or tapped.
                Intent intent = new Intent(context, MyServicesDetailActivity.class);
                // The extra is stored under the key "id" with whatever type ListBean.id has.
                intent.putExtra("id", data.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onBindViewHolder(int position, ItemHome1Binding binding, ListBean data) {
        GlideUtil.loadImg(context, data.img, binding.image);
        binding.title.setText(data.name);
        // Price and sales are concatenated as they are, so a null field shows as the text "null"
        // after its prefix.
        binding.text.setText("￥" + data.price);
        binding.text1.setText("已售" + data.sales);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemHome1Binding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
