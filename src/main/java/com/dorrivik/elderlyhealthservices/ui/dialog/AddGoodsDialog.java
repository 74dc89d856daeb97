/*
 * Bottom sheet that lets the user pick a product's specification and quantity, then either buy it
 * now or add it to the cart. The constructor fills the header from the passed ListBean and starts
 * getProdSpecList. That response groups the SKUs by their value for the first specification
 * dimension into groupAdapter and shows the first group's SKUs in skuAdapter. A tap on either list
 * sets skuChildBean and calls initView, which copies that SKU's price and stock into the fields
 * the quantity and action buttons read. Until the response arrives, skuChildBean is null and both
 * action buttons do nothing.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.TagAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.SlideshowListBean;
import com.dorrivik.elderlyhealthservices.databinding.DialogAddGoodsBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemTagBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.main.ShopCartActivity;
import com.dorrivik.elderlyhealthservices.ui.main.SubmitOrderShopActivity;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddGoodsDialog extends Dialog {
    DialogAddGoodsBinding binding;
    TagAdapter groupAdapter, skuAdapter;
    private Context context;
    /**
     * initView sets these from the chosen SKU. stock stays null until then, so the plus button
     * counts up with no limit and both action buttons show the stock toast instead of going on.
     */
    String stock, price, specName;
    /**
     * The quantity is held as text and mirrored in countTv by the plus and minus buttons; both
     * actions send it as num, and it starts at 1.
     */
    String number = "1";

    public AddGoodsDialog(Context context, ListBean bean) {
        super(context, R.style.Theme_dialog);
        this.context = context;

        this.getWindow().setGravity(Gravity.BOTTOM);
        binding = DialogAddGoodsBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        // The cast requires context to be an Activity; the window spans the full display width
        // with a 50% dim behind it.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);


        // The header is filled here from the first gallery image, if there is one, and filled
        // again further down from bean.img.
        if (bean.imgs != null && bean.imgs.size() > 0) {
            GlideUtil.loadImg(getContext(), bean.imgs.get(0), binding.image);
        }
        binding.title.setText(bean.name);
        binding.text2.setText(bean.price);

        if (TextUtils.equals("1", bean.isVip)) {
            binding.tagTxt.setVisibility(View.VISIBLE);
        } else {
            binding.tagTxt.setVisibility(View.GONE);
        }
        binding.tvNum.setText("库存：" + bean.stock);

        groupAdapter = new TagAdapter();
        groupAdapter.setType(2);
        binding.recycler.setAdapter(groupAdapter);
        binding.recycler.setLayoutManager(new LinearLayoutManager(context));
        // Choosing a group loads that group's SKUs, resets the selection to the first one and
        // makes it current, so price and stock follow the new group. skuAdapter is assigned below,
        // which works because this only runs on a tap.
        groupAdapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemTagBinding>() {
            @Override
            public void onItem(ItemTagBinding binding, ListBean data, int pos) {
                skuAdapter.setSelectPos(0);
                skuAdapter.loadData(data.dataList);
                specName = data.specName;
                skuChildBean = data.dataList.get(0);
                initView();

            }
        });
        skuAdapter = new TagAdapter();
        skuAdapter.setType(2);
        binding.recycler1.setAdapter(skuAdapter);
        binding.recycler1.setLayoutManager(new LinearLayoutManager(context));
        skuAdapter.setItemListener(new BaseAdapter.onItemListener<ListBean, ItemTagBinding>() {
            @Override
            public void onItem(ItemTagBinding binding, ListBean data, int pos) {
                // Choosing a SKU inside the current group changes only skuChildBean; specName
                // keeps the group's value.
                skuChildBean = data;
                initView();
            }
        });

        // The request is asynchronous, so the rest of the constructor runs before its response.
        getProdSpecList(bean.id);

        binding.ivClose.setOnClickListener(view -> dismiss());

        GlideUtil.loadImg(getContext(), bean.img, binding.image);
        binding.title.setText(bean.name);
        binding.text2.setText(bean.price);
        binding.tvNum.setText("库存" + bean.stock);

        binding.btnJia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Example: with stock "3" and the counter at 3, stock is not above the count, so
                // it toasts that stock is short; from 2 it goes to 3. An empty stock skips the
                // check.
                int num = Integer.parseInt(binding.countTv.getText().toString());
                if (!TextUtils.isEmpty(stock) && new BigDecimal(stock).compareTo(new BigDecimal(num)) <= 0) {
                    ToastUtil.toastForShort("库存不足");
                } else {
                    number = (num + 1) + "";
                    binding.countTv.setText(number);
                }
            }
        });
        binding.btnJian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int num = Integer.parseInt(binding.countTv.getText().toString());
                // The quantity never drops below 1; at 1 it toasts instead.
                if (num <= 1) {
                    ToastUtil.toastForShort("宝贝不能再减少了哦！");
                } else {
                    number = (num - 1) + "";
                    binding.countTv.setText(number);
                }
            }
        });

        binding.btn2.setOnClickListener(view -> {
            if (skuChildBean == null) {
                return;
            }
            // Stock must be known and at least number; for example, stock "5" with number "6" is
            // refused.
            if (TextUtils.isEmpty(stock) || new BigDecimal(stock).compareTo(new BigDecimal(number)) < 0) {
                ToastUtil.toastForShort("库存不足");
            } else {
                Intent intent = new Intent(context, SubmitOrderShopActivity.class);
                ListBean orderBean = new ListBean();
                orderBean.prodId = bean.id;
                orderBean.prodName = bean.name;
                orderBean.specId = skuChildBean.specId;
                // The order's spec label joins the group value and the SKU's own value, so "Red"
                // and "XL" give "Red,XL". When the SKU has no value of its own, only the group
                // value is used.
                if (TextUtils.isEmpty(skuChildBean.specName)) {
                    orderBean.specName = specName;
                } else {
                    orderBean.specName = specName + "," + skuChildBean.specName;
                }
                orderBean.price = skuChildBean.price;
                orderBean.num = number;
                // Falls back to the product image when the SKU has none.
                orderBean.img = TextUtils.isEmpty(skuChildBean.img) ? bean.img : skuChildBean.img;
                // The passed bean is reused as the order payload: its dataList is replaced by this
                // single order line, so the caller's object changes as well.
                bean.dataList.clear();
                bean.dataList.add(orderBean);
                intent.putExtra("bean", bean);
                context.startActivity(intent);
                dismiss();
            }
        });
        binding.btn1.setOnClickListener(view -> {
            if (skuChildBean == null) {
                return;
            }
            // Same stock rule as the buy-now button: the stock must be known and at least the
            // chosen quantity.
            if (TextUtils.isEmpty(stock) || new BigDecimal(stock).compareTo(new BigDecimal(number)) < 0) {
                ToastUtil.toastForShort("库存不足");
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("prodId", bean.id);
                map.put("specId", skuChildBean.specId);
                map.put("num", number);
                // With a null callback no response is handled; the cart screen starts without
                // waiting for this request.
                ObservableUtil.addObservable(RetrofitClient.getApiService().addCartProd(ObservableUtil.getRequestBody(map)), null);
                context.startActivity(new Intent(context, ShopCartActivity.class));
                dismiss();
            }
        });
    }

    /**
     * The SKU both actions use; it is null until the spec-list response or a tap sets it.
     */
    private ListBean skuChildBean;

    /**
     * Loads the product's specification dimensions and SKUs and builds the two-level selection.
     * Only one or two dimensions are handled; any other count, or a null skuNameList, leaves the
     * lists empty and skuChildBean null.
     */
    private void getProdSpecList(String prodId) {
        Map<String, Object> map = new HashMap<>();
        map.put("prodId", prodId);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getProdSpecList(ObservableUtil.getRequestBody(map)),
                new SpotsCallBack<ListBean>(context) {
                    @Override
                    public void onResponse(ResultBean<ListBean> bean) {
                        super.onResponse(bean);
                        ArrayList<ListBean> skuList = new ArrayList<>();
                        if (bean.result.skuNameList != null) {
                            if (bean.result.skuNameList.size() == 2) {
                                binding.text3.setText(bean.result.skuNameList.get(0).skuname);
                                binding.text5.setText(bean.result.skuNameList.get(1).skuname);
                                for (ListBean skuBean : bean.result.skuList) {
                                    // Each SKU's content is a JSON array of id/value pairs, one
                                    // per dimension.
                                    ArrayList<SlideshowListBean> pairs = new Gson().fromJson(skuBean.content,
                                            new TypeToken<ArrayList<SlideshowListBean>>() {
                                            }.getType());
                                    for (SlideshowListBean pair : pairs) {
                                        // A pair for the first dimension decides the group. A new
                                        // ListBean with id and specName set to the value is looked
                                        // up with indexOf, which goes through ListBean.equals. If
                                        // no match is found it becomes a new group holding this
                                        // SKU; otherwise the SKU joins the matching group. Any
                                        // other pair becomes the SKU's own specName. Example:
                                        // content [{a,Red},{b,XL}] with first dimension id a puts
                                        // the SKU in group Red and sets its specName to XL.
                                        if (TextUtils.equals(bean.result.skuNameList.get(0).skunameid, pair.id)) {
                                            ListBean listBean = new ListBean();
                                            listBean.id = pair.value;
                                            listBean.specName = pair.value;
                                            int index = skuList.indexOf(listBean);
                                            if (index == -1) {
                                                listBean.dataList.add(skuBean);
                                                skuList.add(listBean);
                                            } else {
                                                skuList.get(index).dataList.add(skuBean);
                                            }
                                        } else {
                                            skuBean.specName = pair.value;
                                        }
                                    }


                                }
                                // Preselects the first group and its first SKU so price and stock
                                // show without a tap; this needs at least one group.
                                groupAdapter.loadData(skuList);
                                skuAdapter.loadData(skuList.get(0).dataList);
                                skuChildBean = skuAdapter.getData().get(0);
                                specName = skuList.get(0).specName;
                                initView();
                            } else if (bean.result.skuNameList.size() == 1) {
                                binding.text3.setText(bean.result.skuNameList.get(0).skuname);
                                // With a single dimension, the second heading and list are hidden,
                                // and each group's SKUs are reached only through the default
                                // first-SKU selection.
                                binding.text5.setVisibility(View.GONE);
                                binding.recycler1.setVisibility(View.GONE);
                                for (ListBean skuBean : bean.result.skuList) {
                                    ArrayList<SlideshowListBean> pairs = new Gson().fromJson(skuBean.content,
                                            new TypeToken<ArrayList<SlideshowListBean>>() {
                                            }.getType());
                                    for (SlideshowListBean pair : pairs) {
                                        if (TextUtils.equals(bean.result.skuNameList.get(0).skunameid, pair.id)) {
                                            ListBean listBean = new ListBean();
                                            listBean.id = pair.value;
                                            listBean.specName = pair.value;
                                            int index = skuList.indexOf(listBean);
                                            if (index == -1) {
                                                listBean.dataList.add(skuBean);
                                                skuList.add(listBean);
                                            } else {
                                                skuList.get(index).dataList.add(skuBean);
                                            }
                                        } else {
                                            skuBean.specName = pair.value;
                                        }
                                    }


                                }
                                groupAdapter.loadData(skuList);
                                skuAdapter.loadData(skuList.get(0).dataList);
                                skuChildBean = skuAdapter.getData().get(0);
                                specName = skuList.get(0).specName;
                                initView();
                            }
                        }
                    }
                });
    }

    /**
     * Copies the current SKU's price and stock into the fields and the header. Stock is turned
     * into text with + "", so the button checks read it as a string. The image is replaced only
     * when the SKU has one.
     */
    private void initView() {
        price = skuChildBean.price;
        stock = skuChildBean.stock + "";
        binding.text2.setText(price);
        binding.tvNum.setText("库存：" + stock);
        if (!TextUtils.isEmpty(skuChildBean.img)) {
            GlideUtil.loadImg(getContext(), skuChildBean.img, binding.image);
        }

    }
}
