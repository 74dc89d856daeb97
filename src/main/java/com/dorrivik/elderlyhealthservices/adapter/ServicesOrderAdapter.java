/*
 * Renders each service order as a card: a header with the order number, total and a status label,
 * a nested one-row list, and up to three action buttons. Each bind maps the order's status code to
 * the label and to which buttons show with what text. The click handlers switch on the same status
 * code again to pick an action. Depending on the status, an action opens a payment, caregiver,
 * evaluation, after-sales, refund-progress or cancel-reason page, or, after a confirm dialog,
 * calls the server. Any tap that matches no action falls back to the row click, which opens the
 * order detail page.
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
import com.dorrivik.elderlyhealthservices.ui.main.ServicesManInfoActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ReasonTuikuanActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ServicesEvaluateActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ServicesOrderDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.ServicesTuikuanActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.TuiProgressActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServicesOrderAdapter extends BaseAdapter<ListBean, ItemShopOrderBinding> {


    @Override
    protected void onBindViewHolder(int position, ItemShopOrderBinding binding, ListBean bean) {

        binding.orderCode.setText("订单号：" + bean.orderNo);
        binding.tvPrice2.setText("合计￥" + bean.dactMoney);

        // Rows are recycled, so all three buttons are hidden first and each status case below
        // turns on only the ones it needs.
        binding.btn1.setVisibility(View.GONE);
        binding.btn2.setVisibility(View.GONE);
        binding.btn3.setVisibility(View.GONE);

        // A status outside "10" to "19" matches no case: every button stays hidden and tvState
        // keeps whatever text it last held.
        switch (bean.status) {
            case "10":
                binding.tvState.setText("待付款");
                binding.btn1.setVisibility(View.VISIBLE);
                binding.btn1.setText("立即付款");
                break;
            // btn3 ends up labelled 取消订单, because the later setText replaces the earlier one; the
            // btn3 handler maps "11" to the cancel-reason page.
            case "11":
                binding.tvState.setText("待派单");
                binding.btn3.setVisibility(View.VISIBLE);
                binding.btn3.setText("待派单");
                binding.btn3.setVisibility(View.VISIBLE);
                binding.btn3.setText("取消订单");
                break;
            case "12":
                binding.tvState.setText("已接单");
                binding.btn1.setVisibility(View.VISIBLE);
                binding.btn1.setText("查看护工");
                binding.btn3.setVisibility(View.VISIBLE);
                binding.btn3.setText("取消订单");
                break;
            case "13":
                binding.tvState.setText("服务中");
                binding.btn1.setVisibility(View.VISIBLE);
                binding.btn1.setText("确认完成");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("追加项目");
                binding.btn3.setVisibility(View.VISIBLE);
                binding.btn3.setText("申请售后");
                break;
            case "14":
                binding.tvState.setText("待评价");
                binding.btn1.setVisibility(View.VISIBLE);
                binding.btn1.setText("去评价");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("申请售后");
                break;
            case "15":
                binding.tvState.setText("已完成");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("已完成");
                break;
            case "16":
                binding.tvState.setText("已取消");
                break;
            case "17":
                binding.tvState.setText("售后中");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("售后详情");
                break;
            case "18":
                binding.tvState.setText("售后通过");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("售后详情");
                break;
            case "19":
                binding.tvState.setText("售后拒绝");
                binding.btn2.setVisibility(View.VISIBLE);
                binding.btn2.setText("售后详情");
                break;
        }

        // A new inner adapter is built on every bind and given a one-element list holding this
        // same order, so the nested list is fed the order itself rather than a list of sub-items.
        ServicesOrderItemAdapter adapter = new ServicesOrderItemAdapter();
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(context));

        ArrayList<ListBean> list = new ArrayList<>();
        list.add(bean);
        adapter.loadData(list);

        // Taps on the nested row are passed to this card's root, so they open the same order
        // detail page.
        adapter.setItemListener(new onItemListener() {
            @Override
            public void onItem(Object bean, Object bean2, int position) {
                binding.getRoot().performClick();
            }
        });

        // The listeners are reassigned on every bind so each lambda captures the bean now shown in
        // this recycled row.
        binding.getRoot().setOnClickListener(v -> {
            Intent intent = new Intent(context, ServicesOrderDetailActivity.class);
            intent.putExtra("id", bean.id);
            context.startActivity(intent);
        });

        //点击按钮
        binding.btn1.setOnClickListener(v -> {
            // btn1 is visible only for "10", "12", "13" and "14". For "10", PayTypeActivity
            // receives type 1, the amount and the order id. For "12", the caregiver page is keyed
            // by huId instead of the order id. Any other status opens the detail page.
            switch (bean.status) {
                case "10":
                    Intent intent = new Intent(context, PayTypeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("price", bean.dactMoney);
                    intent.putExtra("orderId", bean.id);
                    context.startActivity(intent);
                    break;
                case "12":
                    intent = new Intent(context, ServicesManInfoActivity.class);
                    intent.putExtra("id", bean.huId);
                    context.startActivity(intent);
                    break;
                case "13":
                    // The server call is made only when the confirm button is tapped; cancelling
                    // just closes the dialog.
                    new NormalDialog(context, "是否确认完成", null, "取消", "确定", new ComentLister() {
                        @Override
                        public void comfir(Object obj, String content) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("orderId", bean.id);
                            ObservableUtil.addObservable(
                                    RetrofitClient.getApiService().saveServerOrderWanById(ObservableUtil.getRequestBody(map)),
                                    new SpotsCallBack<String>() {
                                        @Override
                                        public void onResponse(ResultBean<String> bean) {
                                            // SpotsCallBack's own response handling runs first,
                                            // then a RefreshEvent with code 100 is posted on the
                                            // default EventBus for any list that reloads on it.
                                            super.onResponse(bean);
                                            EventBus.getDefault().post(new RefreshEvent(100));
                                        }
                                    });
                        }
                    }).show();

                    break;
                case "14":
                    intent = new Intent(context, ServicesEvaluateActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                    break;
                default:
                    binding.getRoot().performClick();
                    break;
            }
        });
        binding.btn2.setOnClickListener(v -> {
            Intent intent;
            // "14" (申请售后) hands the whole bean to the refund page. "17", "18" and "19" all open
            // the same progress page with type 1 and the order id. The "已完成" button shown for "15"
            // falls to the default and opens the detail page.
            switch (bean.status) {
                case "14":
                    intent = new Intent(context, ServicesTuikuanActivity.class);
                    intent.putExtra("bean", bean);
                    context.startActivity(intent);
                    break;
                case "17":
                case "18":
                case "19":
                    intent = new Intent(context, TuiProgressActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", bean.id);
                    context.startActivity(intent);
                    break;
                default:
                    binding.getRoot().performClick();
                    break;
            }
        });
        binding.btn3.setOnClickListener(v -> {
            Intent intent;
            // "13" is the 申请售后 button and hands over the whole bean. "11" and "12" are 取消订单 and
            // open the reason page with type 4 and orderId. Unmatched statuses open the order detail.
            switch (bean.status) {
                case "13":
                    intent = new Intent(context, ServicesTuikuanActivity.class);
                    intent.putExtra("bean", bean);
                    context.startActivity(intent);
                    break;
                case "11":
                case "12":
                    intent = new Intent(context, ReasonTuikuanActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("orderId", bean.id);
                    context.startActivity(intent);
                    break;
                case "14":
                    intent = new Intent(context, ReasonTuikuanActivity.class);
                    // Unlike the cancel cases above, this passes type 2 to the reason page.
                    intent.putExtra("type", 2);
                    intent.putExtra("orderId", bean.id);
                    context.startActivity(intent);
                    break;
                default:
                    binding.getRoot().performClick();
                    break;
            }
        });

    }

    /**
     * Inflated with attachToParent false: the parent only supplies layout params, and RecyclerView
     * attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(ItemShopOrderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
