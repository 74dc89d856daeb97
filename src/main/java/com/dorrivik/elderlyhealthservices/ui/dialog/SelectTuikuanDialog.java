/*
 * Bottom sheet that lists every line of a shop order and, when a line's refund control is tapped,
 * opens the refund form for that one line and then closes itself. toTuikuan is static and needs no
 * dialog instance. It sends a one-line copy of the order plus the ratio of paid money to the goods
 * total, which the form receives as a six-decimal string.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.DialogSelectTuikuanBinding;
import com.dorrivik.elderlyhealthservices.ui.mine.ShopTuikuanActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Lists an order's lines; 退款 on a line opens ShopTuikuanActivity for that line.
 */
public class SelectTuikuanDialog extends Dialog {
    DialogSelectTuikuanBinding binding;

    public SelectTuikuanDialog(Context context, ListBean order) {
        super(context, R.style.Theme_dialog);
        this.getWindow().setGravity(Gravity.BOTTOM);
        binding = DialogSelectTuikuanBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        // The cast needs an Activity context; the dialog takes the full screen width.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);

        ShopOrderItemAdapter adapter = new ShopOrderItemAdapter();
        adapter.setType(1);
        adapter.setStatus(order.status);
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter.addData(order.subs);
        adapter.setItemListener(new BaseAdapter.onItemListener() {
            @Override
            public void onItem(Object itemBinding, Object line, int position) {
                // A null binding means the 退款 button, not the row.
                if (itemBinding == null) {
                    // The tapped line arrives as the line argument; the dialog closes after the
                    // form is started.
                    toTuikuan(context, order, (ListBean) line);
                    dismiss();
                }
            }
        });
        binding.ivClose.setOnClickListener(v -> dismiss());
    }

    /**
     * Opens the refund form for one line: "bean" carries the order id with that line in subs, and
     * "bili" is the paid amount over the goods total, e.g. 90 paid for 100 of goods gives 0.9.
     */
    public static void toTuikuan(Context context, ListBean order, ListBean line) {
        BigDecimal total = new BigDecimal("0");
        for (ListBean sub : order.subs) {
            total = total.add(new BigDecimal(sub.price).multiply(new BigDecimal(sub.num)));
        }
        // A fresh bean carries only the order id and the chosen line, so the form sees a
        // single-line order.
        ListBean bean = new ListBean();
        bean.id = order.id;
        bean.subs = new ArrayList<>();
        bean.subs.add(line);
        Intent intent = new Intent(context, ShopTuikuanActivity.class);
        intent.putExtra("bean", bean);
        // Rounded half-up to 6 places: 85 paid on a total of 100 gives "0.850000". If total is
        // zero, e.g. an order with no lines, divide throws ArithmeticException.
        intent.putExtra("bili", new BigDecimal(order.dactMoney).divide(total, 6, RoundingMode.HALF_UP).toString());
        context.startActivity(intent);
    }
}
