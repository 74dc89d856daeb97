/*
 * Loads one service by the "id" extra and shows its image, name, price and HTML content. Its specs
 * fill a three-column tag grid. A spec gets chosen either by a tap or, right after loading, by
 * taking the first one. The plus and minus buttons keep a count. Submit hands the loaded bean, the
 * spec id and name, and the count to SubmitOrderServicesActivity.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dorrivik.elderlyhealthservices.adapter.TagAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityMyServicesDetailBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemTagBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Service detail: a spec (its price becomes the bean's price) and a count go on to the booking.
 */
public class MyServicesDetailActivity extends BaseActivity<ActivityMyServicesDetailBinding> {
    private ListBean listBean;
    /**
     * Stays null until the detail reply brings at least one spec or the user taps one, and submit
     * does nothing while it is null.
     */
    private ListBean spec;
    private TagAdapter tagAdapter;
    /**
     * Count sent with the order. It starts at 1 and the minus button never takes it below 1.
     */
    private int num = 1;

    @Override
    protected ActivityMyServicesDetailBinding getBinding() {
        return ActivityMyServicesDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("服务详情");
        tagAdapter = new TagAdapter();
        tagAdapter.setType(2);
        binding.recycler.setAdapter(tagAdapter);
        binding.recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        getList();
    }

    @Override
    public void initListener() {
        tagAdapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemTagBinding>() {
            @Override
            public void onItem(ItemTagBinding binding, ListBean data, int position) {
                selectSpec(data);
            }
        });
        binding.btnJia.setOnClickListener(v -> {
            num++;
            binding.countTv.setText(num + "");
        });
        binding.btnJian.setOnClickListener(v -> {
            // At 1 the count stays put and a toast appears instead. For example, two taps from 2
            // give 1 and then the toast.
            if (num <= 1) {
                ToastUtil.toastForShort("宝贝不能再减少了哦！");
            } else {
                num--;
                binding.countTv.setText(num + "");
            }
        });
        binding.btnSubmit.setOnClickListener(v -> {
            // Covers a tap on submit before any spec exists, for example while the detail request
            // is still pending or when the service has no specs.
            if (spec == null) return;
            Intent intent = new Intent(mContext, SubmitOrderServicesActivity.class);
            intent.putExtra("bean", listBean);
            intent.putExtra("specId", spec.specId);
            intent.putExtra("specName", spec.specName);
            // The count goes as a String extra rather than an int.
            intent.putExtra("number", num + "");
            startActivity(intent);
        });
    }

    private void selectSpec(ListBean data) {
        spec = data;
        // selectSpec writes into listBean, so it needs the detail reply first. It is called only
        // from the tag list, which that reply fills, and from the reply itself.
        listBean.price = data.price;
        binding.tvPrice.setText("￥" + data.price);
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        ObservableUtil.addObservable(RetrofitClient.getApiService().getServerDetailById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                listBean = bean.result;
                GlideUtil.loadImg(mContext, listBean.img, binding.image);
                binding.title.setText(listBean.name);
                binding.tvPrice.setText("￥" + listBean.price);
                binding.tvContent.setText(Html.fromHtml(listBean.content));
                tagAdapter.loadData(listBean.skuList);
                // Preselects the first spec so the price and submit work without a tap. With no
                // specs, spec stays null and submit stays inert.
                if (listBean.skuList != null && listBean.skuList.size() > 0) selectSpec(listBean.skuList.get(0));
            }
        });
    }
}
