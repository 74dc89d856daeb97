/*
 * Shows the cart with a checkbox on each row. It reloads from getCartList every time the screen
 * resumes. Submit gathers the ticked rows into a new ListBean's dataList and opens
 * SubmitOrderShopActivity. The tick state lives on each row bean: the checkbox click writes it and
 * each bind reads it back. It therefore survives view recycling but is lost whenever a reload
 * replaces the beans.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityShopCartBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopCartBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;
import java.util.Map;

//购物车
public class ShopCartActivity extends BaseActivity<ActivityShopCartBinding> {
    private BaseAdapter<ListBean, ItemShopCartBinding> adapter;

    @Override
    protected ActivityShopCartBinding getBinding() {
        return ActivityShopCartBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("购物车");
        adapter = new BaseAdapter<ListBean, ItemShopCartBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemShopCartBinding binding, ListBean data) {
                GlideUtil.loadImg(context, data.img, binding.image);
                binding.title.setText(data.prodName);
                binding.tvGuige.setText("规格：" + data.specName);
                binding.tvPrice.setText("￥" + data.price);
                binding.tvNum.setText("x" + data.num);
                // Binding restores the box from the bean. The handler below listens for clicks,
                // not checked-state changes, so this setChecked does not write into a recycled
                // row's bean.
                binding.checkbox.setChecked(data.isCheck);
                // The click handler is replaced on each bind, so a recycled view always writes
                // into the bean it currently shows.
                binding.checkbox.setOnClickListener(v -> data.isCheck = binding.checkbox.isChecked());
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemShopCartBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setAdapter(adapter);
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void onResume() {
        // init never loads, so this is also the first load, because onResume follows onCreate.
        super.onResume();
        // Reloads on return, since a placed order takes its rows out of the cart.
        getList();
    }

    @Override
    public void initListener() {
        binding.btnSubmit.setOnClickListener(v -> {
            // An empty id makes SubmitOrderShopActivity send the rows' ids as cartIds.
            ListBean bean = new ListBean();
            // Keeps list order. For example, rows A, B and C with A and C ticked give [A, C].
            for (ListBean item : adapter.getData()) {
                if (item.isCheck) {
                    bean.dataList.add(item);
                }
            }
            // With nothing ticked, no screen opens and a toast asks the user to choose goods.
            if (bean.dataList.size() == 0) {
                ToastUtil.toastForShort("请选择商品");
                return;
            }
            Intent intent = new Intent(mContext, SubmitOrderShopActivity.class);
            intent.putExtra("bean", bean);
            startActivity(intent);
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        // No pageNo is sent and the reply goes through loadData, so this screen shows a single
        // unpaged list that each reload replaces.
        ObservableUtil.addObservable(RetrofitClient.getApiService().getCartList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                adapter.loadData(bean.dataList);
            }
        });
    }
}
