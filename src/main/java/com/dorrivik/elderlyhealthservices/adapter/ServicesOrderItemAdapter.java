/*
 * Lists the items of a service order: each row shows serverImg through GlideUtil, serverName,
 * specName after its label, the quantity after an x and the price after the currency sign.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemServicesOrderItemBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

public class ServicesOrderItemAdapter extends BaseAdapter<ListBean, ItemServicesOrderItemBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemServicesOrderItemBinding binding, ListBean bean) {
        GlideUtil.loadImg(context, bean.serverImg, binding.image);
        binding.title.setText(bean.serverName);
        binding.tvGuige.setText("规格：" + bean.specName);
        // Example: num 2 and price 99 show "x2" and "￥99"; the price is the bean's value as it is,
        // not multiplied by num.
        binding.tvNum.setText("x" + bean.num);
        binding.tvPrice.setText("￥" + bean.price);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemServicesOrderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
