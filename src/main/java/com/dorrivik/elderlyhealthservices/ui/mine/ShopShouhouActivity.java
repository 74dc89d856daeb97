/*
 * Shows one after-sale refund record, taken from the "bean" intent extra, and lets the user act on
 * it according to its status. init builds three lists: a grid of return images, the order items
 * and a history list fetched from the server. It creates their adapters before initView fills them
 * from the bean. refundId comes from the bean and keys every request here: the detail list, the
 * courier submission and the cancellation. On resubmission the bean and its refund amount go back
 * to ShopTuikuanActivity and this screen closes.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.luck.picture.lib.entity.LocalMedia;
import com.dorrivik.elderlyhealthservices.adapter.ImageAdapter;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.adapter.ShopShouhouAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityShopShouhouBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.yalantis.ucrop.decoration.GridSpacingItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShopShouhouActivity extends BaseActivity<ActivityShopShouhouBinding> {
    private ShopOrderItemAdapter adapter;
    private ShopShouhouAdapter shouhouAdapter;
    //退款单号
    private String refundId, id, tuiMoney;
    private ImageAdapter imageAdapter;
    /**
     * The refund record from the intent. The submit button forwards it to ShopTuikuanActivity when
     * resubmitting.
     */
    ListBean listBean;

    @Override
    protected ActivityShopShouhouBinding getBinding() {
        return ActivityShopShouhouBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("售后详情");

        id = getIntent().getStringExtra("id");
        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        // Replaces the bean's id with the "id" extra. ShopTuikuanActivity sends listBean.id as
        // orderId, so a resubmission is tied to this id.
        listBean.id = id;

        imageAdapter = new ImageAdapter();
        binding.recycler.setLayoutManager(new GridLayoutManager(mContext, 4));
        binding.recycler.setAdapter(imageAdapter);

        // Adds the 10dp grid spacing only when no decoration is attached, so gaps do not stack if
        // this runs again on the same RecyclerView.
        if (binding.recycler.getItemDecorationCount() == 0)
            binding.recycler.addItemDecoration(new GridSpacingItemDecoration(4, ActivityUtil.dpToPx(10), false));


        adapter = new ShopOrderItemAdapter();
        // Uses the same adapter type, 3, as the item list in ShopTuikuanActivity.
        adapter.setType(3);
        binding.recycler2.setAdapter(adapter);
        binding.recycler2.setLayoutManager(new LinearLayoutManager(mContext));

        shouhouAdapter = new ShopShouhouAdapter();
        binding.recycler1.setLayoutManager(new LinearLayoutManager(mContext));
        binding.recycler1.setAdapter(shouhouAdapter);


        // Must come after the adapters above are created, because initView loads data into them
        // and reads refundId for the history request.
        initView();
    }

    @Override
    protected void getList() {
    }

    @Override
    public void initListener() {

        // The button's role depends on its label. initView sets "重新提交" only for status "3" or "6",
        // and that label reopens the refund form. Any other label submits courier details.
        binding.btnSubmit.setOnClickListener(v -> {
            if (TextUtils.equals("重新提交", binding.btnSubmit.getText().toString())) {
                Intent intent = new Intent(mContext, ShopTuikuanActivity.class);
                intent.putExtra("bean", listBean);
                intent.putExtra("tuiMoney", tuiMoney);
                startActivity(intent);
                finish();
            } else {
                // Both courier fields are required, and each field's hint text is reused as its
                // empty-field toast.
                if (TextUtils.isEmpty(binding.tvEdit1.getText())) {
                    ToastUtil.toastForShort(binding.tvEdit1.getHint().toString());
                    return;
                }
                if (TextUtils.isEmpty(binding.tvEdit2.getText())) {
                    ToastUtil.toastForShort(binding.tvEdit2.getHint().toString());
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("refundId", refundId);
                map.put("kdName", binding.tvEdit1.getText().toString());
                map.put("kdNo", binding.tvEdit2.getText().toString());
                // Sends refundId with the courier name and number. On success it posts
                // RefreshEvent(100) so subscribed screens can reload, then closes.
                ObservableUtil.addObservable(RetrofitClient.getApiService().saveRefundTuih(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
                    @Override
                    public void onResponse(ResultBean<ListBean> bean) {
                        super.onResponse(bean);
                        EventBus.getDefault().post(new RefreshEvent(100));
                        finish();
                    }
                });
            }
        });
        // Cancels the refund using only refundId. On success it sends the same refresh event and
        // closes, like the courier submission.
        binding.btnSubmit2.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("refundId", refundId);
            ObservableUtil.addObservable(RetrofitClient.getApiService().cancelRefundById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    EventBus.getDefault().post(new RefreshEvent(100));
                    finish();
                }
            });

        });
    }

    /**
     * Fills every view from listBean. Nothing is shown if the bean is null.
     */
    private void initView() {
        if (listBean == null) {
            return;
        }
        // Set before getRefundDetailList, which reads this field when building its request.
        refundId = listBean.refundId;
        getRefundDetailList();
        List<LocalMedia> lm = new ArrayList<>();
        // Wraps each image path in a LocalMedia with a JPEG MIME type so ImageAdapter can display
        // it.
        for (int i = 0; i < listBean.tuiImgs.size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(listBean.tuiImgs.get(i));
            localMedia.setMimeType("image/jpeg");
            lm.add(localMedia);
        }
        imageAdapter.loadData(lm);


        // Adds up the item quantities as decimals. For example, subs with num "2" and "3" show
        // "5件".
        BigDecimal count = new BigDecimal("0");
        for (ListBean listBean : listBean.subs) {
            count = count.add(new BigDecimal(listBean.num));
        }
        binding.tv3.setText(count + "件");
        adapter.addData(listBean.subs);
        // Both buttons are hidden first, so only the status checks below decide which ones
        // reappear.
        binding.btnSubmit.setVisibility(View.GONE);
        binding.btnSubmit2.setVisibility(View.GONE);
        // Status "4" is the only editable state: courier fields are enabled and both rows and both
        // buttons are shown.
        if (TextUtils.equals("4", listBean.status)) {
            binding.tvEdit1.setEnabled(true);
            binding.tvEdit2.setEnabled(true);
            binding.layout1.setVisibility(View.VISIBLE);
            binding.layout2.setVisibility(View.VISIBLE);
            binding.btnSubmit.setVisibility(View.VISIBLE);
            binding.btnSubmit2.setVisibility(View.VISIBLE);
        } else {
            // In every other status the courier fields are read-only, and their rows show only
            // when a courier name was already recorded.
            binding.tvEdit1.setEnabled(false);
            binding.tvEdit2.setEnabled(false);
            if (TextUtils.isEmpty(listBean.kdname)) {
                binding.layout1.setVisibility(View.GONE);
                binding.layout2.setVisibility(View.GONE);
            } else {
                binding.layout1.setVisibility(View.VISIBLE);
                binding.layout2.setVisibility(View.VISIBLE);
            }
            //状态3或6时可重新提交
            if (TextUtils.equals("3", listBean.status) || TextUtils.equals("6", listBean.status)) {
                binding.btnSubmit.setVisibility(View.VISIBLE);
                binding.btnSubmit.setText("重新提交");
            }
        }

        // Kept so a resubmission can pass the same refund amount to ShopTuikuanActivity.
        tuiMoney = listBean.tuiMoney;
        binding.tvEdit1.setText(listBean.kdname);
        binding.tvEdit2.setText(listBean.kdno);
        binding.text.setText(String.format(
                "联系人：%s\n手机号：%s\n地址：%s",
                listBean.rname,
                listBean.rphone,
                listBean.raddress));
        binding.tv1.setText(listBean.tuiInfo);
        binding.tv2.setText(listBean.tuiContent);
        binding.tv4.setText("￥" + listBean.tuiMoney);
        binding.tv5.setText(refundId);
    }

    /**
     * Loads the history list for refundId. recycler1 is hidden when the list is null or empty, and
     * the list is handed to the adapter in both cases.
     */
    private void getRefundDetailList() {
        Map<String, Object> map = new HashMap<>();
        map.put("refundId", refundId);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getRefundDetailList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                if (bean.dataList == null || bean.dataList.size() <= 0) {
                    binding.recycler1.setVisibility(View.GONE);
                } else {
                    binding.recycler1.setVisibility(View.VISIBLE);
                }
                shouhouAdapter.loadData(bean.dataList);
            }
        });
    }
}
