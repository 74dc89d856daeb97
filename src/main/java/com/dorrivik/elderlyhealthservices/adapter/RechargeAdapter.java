/*
 * Binds each recharge ListBean into a card showing money with the currency suffix above its
 * content text, and gives the card root a shadow background through ActivityUtil.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemRechargeBinding;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;

/**
 * One recharge preset: the amount and its note. MyWalletActivity styles the chosen one.
 */
public class RechargeAdapter extends BaseAdapter<ListBean, ItemRechargeBinding> {

    @Override
    protected void onBindViewHolder(int position, ItemRechargeBinding binding, ListBean data) {
        binding.text.setText(data.money + "元");
        binding.text1.setText(data.content);
        // Runs on every bind, so a recycled card gets this background again; the dp values are
        // converted to pixels for the current density before they are passed on.
        ActivityUtil.setShadowDrawable(binding.getRoot(), R.color.white, ActivityUtil.dpToPx(5), ActivityUtil.dpToPx(6), "#4DD9D9D9");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToParent false because RecyclerView adds the card itself.
        return new BaseViewHolder(ItemRechargeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
