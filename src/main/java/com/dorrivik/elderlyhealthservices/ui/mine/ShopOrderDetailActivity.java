/*
 * Shows one shop order, fetched by the "id" extra, as a header (order number, contact block,
 * total) above a list of its lines. init builds the adapter and its tap listener, then calls
 * getList. The response fills the header and hands the status and lines to the adapter. A line's
 * refund button opens the refund dialog with the whole order and that line. A RefreshEvent of type
 * 100, like the one SignTwoActivity posts, loads the order again.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityShopOrderDetailBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.SelectTuikuanDialog;

import java.util.HashMap;
import java.util.Map;

//商城订单详情
public class ShopOrderDetailActivity extends BaseActivity<ActivityShopOrderDetailBinding> {
    private ShopOrderItemAdapter adapter;
    /**
     * Holds the last loaded order. It is null until the first response arrives and is replaced on
     * each reload.
     */
    private ListBean order;

    @Override
    protected ActivityShopOrderDetailBinding getBinding() {
        return ActivityShopOrderDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("订单详情");
        adapter = new ShopOrderItemAdapter();
        adapter.setType(1);
        binding.recycler.setAdapter(adapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setItemListener(new BaseAdapter.onItemListener() {
            @Override
            public void onItem(Object itemBinding, Object line, int position) {
                // A null binding means the line's 退款 button.
                if (itemBinding == null) {
                    // The dialog gets both the whole order and the tapped line, so a refund is
                    // tied to one line of this order.
                    SelectTuikuanDialog.toTuikuan(mContext, order, (ListBean) line);
                }
            }
        });
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        // The server looks the order up by this id. A missing extra puts a null value under "id".
        map.put("id", getIntent().getStringExtra("id"));
        ObservableUtil.addObservable(RetrofitClient.getApiService().getProdOrderById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // Each reload overwrites the order and every header field, so the screen always
                // shows the latest reply.
                order = bean.result;
                binding.orderCode.setText("订单号：" + order.orderNo);
                // With name N, phone P and address A this gives three lines: 联系人：N, 手机号：P and
                // 地址：A.
                binding.text.setText(String.format("联系人：%s\n手机号：%s\n地址：%s", order.name, order.phone, order.address));
                binding.tvPrice.setText("合计￥" + order.dactMoney);
                // Status is set before loadData so the rows that loadData binds already see the
                // new status.
                adapter.setStatus(order.status);
                adapter.loadData(order.subs);
            }
        });
    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        // Type 100 is the refresh code shared with the other order screens. Other types reach only
        // the base handler.
        if (event.type == 100) {
            getList();
        }
    }
}
