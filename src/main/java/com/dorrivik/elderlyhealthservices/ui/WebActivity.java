/*
 * Hosts a WebFra declared in its layout and feeds it either a URL from the intent or HTML fetched
 * from the server. With a non-empty "url" extra no request is made; otherwise getList asks
 * getRichText for the record and loads its content field into the fragment.
 */
package com.dorrivik.elderlyhealthservices.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityWebBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the "url" extra, or else the rich text with the "id" extra under the "title" extra.
 */
public class WebActivity extends BaseActivity<ActivityWebBinding> {
    private WebFra webFra;

    @Override
    protected ActivityWebBinding getBinding() {
        return ActivityWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText(getIntent().getStringExtra("title"));
        // setUrl and setContent use the WebView that the fragment builds in its onCreateView.
        webFra = (WebFra) getSupportFragmentManager().findFragmentById(R.id.web_fra);
        String url = getIntent().getStringExtra("url");
        // An empty or missing url falls back to the id lookup.
        if (TextUtils.isEmpty(url)) {
            getList();
        } else {
            webFra.setUrl(url);
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        // The id extra is sent as given, null when absent.
        map.put("id", getIntent().getStringExtra("id"));
        ObservableUtil.addObservable(RetrofitClient.getApiService().getRichText(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                // content is loaded as an HTML string with no base URL, so only absolute links and
                // image sources resolve.
                webFra.setContent(bean.result.content);
            }
        });
    }
}
