/*
 * Renders product orders in one of two modes picked by type: the regular order list or the refund
 * list. Both modes hide the three buttons and fill a nested list from the order's subs through a
 * ShopOrderItemAdapter set to show 退款成功 on refunded items. In refund mode a row shows the refund
 * id, has no state or buttons, and hands taps to this adapter's itemListener. In regular mode the
 * status code sets the label and buttons, and the click handlers switch on it again. Those
 * handlers cancel, confirm receipt, pay, evaluate, contact support, open after-sales pages or show
 * a refund-choice dialog. After cancelling or confirming receipt, a RefreshEvent with code 100 is
 * posted on EventBus.
 */
package com.dorrivik.elderlyhealthservices.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopOrderBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.PayTypeActivity;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.dorrivik.elderlyhealthservices.ui.dialog.SelectTuikuanDialog;
import com.dorrivik.elderlyhealthservices.ui.mine.ShopEvaluteActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ShopOrderDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ShopShouhou1Activity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShopOrderAdapter extends BaseAdapter<ListBean, ItemShopOrderBinding> {

    /**
     * Defaults to 0, which is regular mode; only the value 2 selects refund mode. It is read on
     * every bind, so set it before data is shown.
     */
    private int type;//2 为退款订单列表

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onBindViewHolder(int position, ItemShopOrderBinding binding, ListBean bean) {

        // Reset for recycled rows; refund mode never turns the buttons back on.
        binding.btn1.setVisibility(View.GONE);
        binding.btn2.setVisibility(View.GONE);
        binding.btn3.setVisibility(View.GONE);


        // Inner type 3 only adds a 退款成功 label to items whose status is "3". The inner list is fed
        // bean.subs, the order's sub-items, through addData.
        ShopOrderItemAdapter adapter = new ShopOrderItemAdapter();
        adapter.setType(3);
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(context));
        adapter.addData(bean.subs);

        // Nested-row taps go to this card's root, so they do whatever the root listener set below
        // does in the current mode.
        adapter.setItemListener(new onItemListener() {
            @Override
            public void onItem(Object bean, Object bean2, int position) {
                binding.getRoot().performClick();
            }
        });

        if (type == 2) {
            // Only the first refund row gets an 8dp top margin; a row rebound elsewhere gets the
            // layout's 10dp back. The cast holds because rows are always children of a RecyclerView.
            if (position == 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) binding.getRoot().getLayoutParams();
                layoutParams.topMargin = ActivityUtil.dpToPx(8);
            } else ((RecyclerView.LayoutParams) binding.getRoot().getLayoutParams()).topMargin = ActivityUtil.dpToPx(10);
            // In refund mode, tvPrice2 is not written and the buttons get no listeners. The
            // order-number line shows refundId rather than orderNo.
            binding.getRoot().setPadding(0, ActivityUtil.dpToPx(18), 0, 0);
            binding.tvState.setVisibility(View.GONE);
            binding.orderCode.setText("订单号：" + bean.refundId);

            // Instead of opening a page, the tap goes to whoever set itemListener, with the
            // binding, bean and position. With no listener set, the tap does nothing.
            binding.getRoot().setOnClickListener(v -> {
                if (itemListener != null) itemListener.onItem(binding, bean, position);
            });
        } else {


            binding.tvPrice2.setText("合计￥" + bean.dactMoney);
            binding.orderCode.setText("订单号：" + bean.orderNo);
            // "14" (交易成功) and "18" (已取消) show no button, and "15" to "17" share the 售后订单 label. An
            // unknown code leaves tvState with its previous text.
            switch (bean.status) {
                case "10":
                    binding.tvState.setText("待付款");
                    binding.btn1.setVisibility(View.VISIBLE);
                    binding.btn1.setText("支付订单");
                    binding.btn2.setVisibility(View.VISIBLE);
                    binding.btn2.setText("取消订单");
                    break;
                case "11":
                    binding.tvState.setText("待发货");
                    binding.btn3.setVisibility(View.VISIBLE);
                    binding.btn3.setText("取消订单");
                    break;
                case "12":
                    binding.tvState.setText("待收货");
                    binding.btn1.setVisibility(View.VISIBLE);
                    binding.btn1.setText("确认收货");
                    binding.btn2.setVisibility(View.VISIBLE);
                    binding.btn2.setText("联系客服");
                    break;
                case "13":
                    binding.tvState.setText("待评价");
                    binding.btn2.setVisibility(View.VISIBLE);
                    binding.btn2.setText("立即评价");
                    binding.btn3.setVisibility(View.VISIBLE);
                    binding.btn3.setText("申请售后");
                    break;
                case "14":
                    binding.tvState.setText("交易成功");
                    break;
                case "15":
                case "16":
                case "17":
                    binding.tvState.setText("售后订单");
                    binding.btn2.setVisibility(View.VISIBLE);
                    binding.btn2.setText("售后详情");
                    break;
                case "18":
                    binding.tvState.setText("已取消");
                    break;
            }


            //点击订单事件
            binding.getRoot().setOnClickListener(v -> {
                // The detail page is keyed by the order's id, not by orderNo.
                Intent intent = new Intent(context, ShopOrderDetailActivity.class);
                intent.putExtra("id", bean.id);
                context.startActivity(intent);
            });


            //点击按钮
            binding.btn3.setOnClickListener(v -> {
                // btn3 is shown only for "11" and "13", and there is no default case. For "13" the
                // refund-choice dialog receives the whole bean.
                switch (bean.status) {
                    case "11":
                        new NormalDialog(context, "是否取消订单", null, "取消", "确定", new ComentLister() {
                            @Override
                            public void comfir(Object obj, String content) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("orderId", bean.id);
                                ObservableUtil.addObservable(
                                        RetrofitClient.getApiService().cancelProdOrderById(ObservableUtil.getRequestBody(map)),
                                        new SpotsCallBack<String>(context) {
                                            @Override
                                            public void onResponse(ResultBean<String> bean) {
                                                super.onResponse(bean);
                                                EventBus.getDefault().post(new RefreshEvent(100));
                                            }
                                        });
                            }
                        }).show();
                        break;
                    case "13":
                        new SelectTuikuanDialog(context,bean).show();
                        break;
                }

            });
            //点击按钮
            binding.btn2.setOnClickListener(v -> {
                Intent intent;
                // For "10", cancelling calls the same endpoint and posts the same refresh event as
                // btn3's "11" case. "12" opens customer service through ActivityUtil.wxKf. "15" to
                // "17" open the after-sales page by order id. Other statuses ignore the tap.
                switch (bean.status) {
                    case "10":
                        new NormalDialog(context, "是否取消订单", null, "取消", "确定", new ComentLister() {
                            @Override
                            public void comfir(Object obj, String content) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("orderId", bean.id);
                                ObservableUtil.addObservable(
                                        RetrofitClient.getApiService().cancelProdOrderById(ObservableUtil.getRequestBody(map)),
                                        new SpotsCallBack<String>(context) {
                                            @Override
                                            public void onResponse(ResultBean<String> bean) {
                                                super.onResponse(bean);
                                                EventBus.getDefault().post(new RefreshEvent(100));
                                            }
                                        });
                            }
                        }).show();
                        break;
                    case "13":
                        intent = new Intent(context, ShopEvaluteActivity.class);
                        intent.putExtra("bean", bean);
                        context.startActivity(intent);
                        break;
                    case "12":
                        ActivityUtil.wxKf(context);
                        break;
                    case "15":
                    case "16":
                    case "17":
                        intent = new Intent(context, ShopShouhou1Activity.class);
                        intent.putExtra("id", bean.id);
                        context.startActivity(intent);
                        break;
                }

            });
            //点击按钮
            binding.btn1.setOnClickListener(v -> {
                Intent intent;
                // For "12", confirming receipt sends orderId to saveProdOrderwan and then posts
                // the refresh event. For "10", the payment page opens; other statuses do nothing.
                switch (bean.status) {
                    case "12":
                        new NormalDialog(context, "是否确认收货", null, "取消", "确定", new ComentLister() {
                            @Override
                            public void comfir(Object obj, String content) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("orderId", bean.id);
                                ObservableUtil.addObservable(
                                        RetrofitClient.getApiService().saveProdOrderwan(ObservableUtil.getRequestBody(map)),
                                        new SpotsCallBack<String>(context) {
                                            @Override
                                            public void onResponse(ResultBean<String> bean) {
                                                super.onResponse(bean);
                                                EventBus.getDefault().post(new RefreshEvent(100));
                                            }
                                        });
                            }
                        }).show();
                        break;
                    case "10":
                        intent = new Intent(context, PayTypeActivity.class);
                        // Type 2 marks this as a product order; ServicesOrderAdapter passes 1 for
                        // service orders.
                        intent.putExtra("type", 2);
                        intent.putExtra("price", bean.dactMoney);
                        intent.putExtra("orderId", bean.id);
                        context.startActivity(intent);
                        break;
                }
            });
        }
    }

    /**
     * Uses the same card layout as ServicesOrderAdapter and is inflated unattached, since
     * RecyclerView adds the view.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemShopOrderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
