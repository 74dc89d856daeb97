/*
 * Shows one product fetched by the "id" extra and opens AddGoodsDialog for it. The request is made
 * once in init rather than in getList, so nothing here reloads the page. listBean stays null until
 * the reply arrives, and the submit button does nothing before then.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.os.Bundle;
import android.text.Html;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityGoodsDetailBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.AddGoodsDialog;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

//商品详情
public class GoodsDetailActivity extends BaseActivity<ActivityGoodsDetailBinding> {
    private ListBean listBean;

    @Override
    protected ActivityGoodsDetailBinding getBinding() {
        return ActivityGoodsDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("商品详情");
        Map<String, Object> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        ObservableUtil.addObservable(RetrofitClient.getApiService().getProdDetailById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                listBean = bean.result;
                // The first entry of imgs is shown when that list is non-empty, otherwise the
                // single img field.
                GlideUtil.loadImg(mContext, listBean.imgs.size() > 0 ? listBean.imgs.get(0) : listBean.img, binding.image);
                binding.title.setText(listBean.name);
                binding.price.setText("￥" + listBean.price);
                // content is HTML and is rendered as styled text by Html.fromHtml, not in a
                // WebView.
                binding.content.setText(Html.fromHtml(listBean.content));
            }
        });
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            if (listBean != null) {
                // The dialog gets the whole loaded product.
                new AddGoodsDialog(mContext, listBean).show();
            }
        });
    }

    @Override
    protected void getList() {
    }
}
