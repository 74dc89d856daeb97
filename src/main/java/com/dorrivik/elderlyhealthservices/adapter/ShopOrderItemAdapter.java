/*
 * Renders one product line of an order: image, name, spec, quantity and unit price. Whatever the
 * type field selects, the price turns red, and one extra status line or button is added. Type 1
 * shows refund progress and a refund button. Type 2 shows an estimated price after a coupon ratio.
 * Type 3 shows only 退款成功. The refund button and the row report taps through itemListener: the
 * button passes null and the row passes its binding as the first argument.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopOrderItemBinding;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.liteav.base.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ShopOrderItemAdapter extends BaseAdapter<ListBean, ItemShopOrderItemBinding> {


    /**
     * Read only in type 1, to hide the refund button while the parent order is in status "10",
     * "11", "14" or "18".
     */
    private String status;//父标注的状态
    private int type;//1退款列表 2预估价格

    /**
     * Used only in type 2 as the fraction taken off the price: 0 or less shows nothing, and 1 or
     * more makes the estimate free.
     */
    private float couponBl;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCouponBl(float couponBl) {
        this.couponBl = couponBl;
        Log.e("TaD", "couponBl:" + couponBl);
    }

    @Override
    protected void onBindViewHolder(int position, ItemShopOrderItemBinding binding, ListBean bean) {

        GlideUtil.loadImg(context, bean.img, binding.image);
        binding.title.setText(bean.prodName);
        binding.tvGuige.setText("规格：" + bean.specName);
        binding.tvNum.setText("x" + bean.num);
        binding.tvPrice.setText("￥" + bean.price);

        // Rows are recycled, so the button and the default dark price colour are reset before the
        // type-specific changes.
        binding.btn.setVisibility(View.GONE);
        binding.tvPrice.setTextColor(Color.parseColor("#222222"));

        if (type == 1) {//退款
            if (TextUtils.equals("2", bean.status)) {
                binding.btn.setVisibility(View.VISIBLE);
                binding.btn.setText("退款中");
            } else if (TextUtils.equals("3", bean.status)) {
                binding.btn.setVisibility(View.VISIBLE);
                binding.btn.setText("退款成功");
            } else if (TextUtils.equals("1", bean.status)) {
                // A null status matches none of the four codes, so if setStatus was never called,
                // the 退款 button shows for every item with status "1".
                if (!TextUtils.equals("10", status)
                        && !TextUtils.equals("11", status)
                        && !TextUtils.equals("14", status)
                        && !TextUtils.equals("18", status)) {
                    binding.btn.setVisibility(View.VISIBLE);
                    binding.btn.setText("退款");
                }
            }
        } else if (type == 2) {//预估价格
            binding.tvPrice.setTextColor(Color.parseColor("#FD5656"));
            if (couponBl > 0) {
                if (couponBl >= 1) {
                    binding.tvStatus.setText("预估价格：￥0");
                } else {
                    // Price times (1 - couponBl), rounded up to two decimals. For example, a price
                    // of 99.99 with couponBl 0.5 gives 49.995, which UP rounding turns into 50.00.
                    binding.tvStatus.setText("预估价格：￥"
                            + new BigDecimal(bean.price).multiply(new BigDecimal("" + (1 - couponBl)))
                            .setScale(2, RoundingMode.UP).toString());
                }
            } else {
                binding.tvStatus.setText(null);
            }
        } else if (type == 3) {//显示退款成功
            binding.tvStatus.setText(TextUtils.equals("3", bean.status) ? "退款成功" : null);
        }

        binding.btn.setOnClickListener(v -> {
            // The same status checks as the bind apply here, so only the 退款 button reports. A null
            // first argument tells the listener the tap came from the button rather than the row.
            if (type == 1 && !TextUtils.equals("2", bean.status)
                    && !TextUtils.equals("3", bean.status)) {
                if (itemListener != null) itemListener.onItem(null, bean, position);
            }
        });

        binding.getRoot().setOnClickListener(v -> {
            if (itemListener != null) itemListener.onItem(binding, bean, position);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemShopOrderItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
