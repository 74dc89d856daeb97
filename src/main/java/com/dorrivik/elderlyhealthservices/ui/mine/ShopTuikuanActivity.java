/*
 * Builds and submits a refund request for the order items in the "bean" extra. The user chooses a
 * refund type and a receipt state from one shared picker, gets a reason from
 * ReasonTuikuanActivity, and uploads up to three images. Each selected image is uploaded one by
 * one, and the returned URL is added to the grid. Submission checks the choices, joins the image
 * URLs, sends them with the sub-item ids, and opens TuiSuccessActivity. The amount shown is the
 * "tuiMoney" extra if present, otherwise the item total scaled by bili.
 */
package com.dorrivik.elderlyhealthservices.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.GridImgAdapter;
import com.dorrivik.elderlyhealthservices.adapter.ShopOrderItemAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.ActivityShopTuikuanBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.KeyboardUtil;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShopTuikuanActivity extends BaseActivity<ActivityShopTuikuanBinding> {
    private ListBean listBean;
    /**
     * Starts empty and is given to the image grid. Uploaded image URLs are added through the
     * adapter's data list.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * Sub-item ids taken from listBean.subs in init and sent as subIds.
     */
    private ArrayList<String> subIds = new ArrayList<>();
    private GridImgAdapter gridImgAdapter;
    /**
     * Tells the shared picker callback which list is showing: 1 for refund types, 2 for receipt
     * states. Set by each click before the picker opens.
     */
    private int optionType;
    private ArrayList<String> typeList = new ArrayList<>();
    private ArrayList<String> stateList = new ArrayList<>();
    private OptionsPickerView pvOptions;
    /**
     * Multiplier for the computed total. Defaults to "1" and is replaced only by a non-empty
     * "bili" extra.
     */
    private String bili = "1";
    /**
     * -1 means not yet chosen. type stores the picked index plus one (1 or 2), while issh stores
     * the index itself (0 or 1).
     */
    private int type = -1, issh = -1;
    /**
     * tuiInfo comes back from the reason screen. tuiMoney is an optional extra that, when set,
     * overrides the computed price.
     */
    private String tuiInfo, tuiMoney;

    @Override
    protected ActivityShopTuikuanBinding getBinding() {
        return ActivityShopTuikuanBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("退款售后");

        listBean = (ListBean) getIntent().getSerializableExtra("bean");
        String extraBili = getIntent().getStringExtra("bili");
        if (!TextUtils.isEmpty(extraBili)) {
            bili = extraBili;
        }
        tuiMoney = getIntent().getStringExtra("tuiMoney");
        pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (optionType == 1) {
                    // For example, picking the second refund type gives options1 = 1, so 2 is sent
                    // as type.
                    type = options1 + 1;
                    binding.tvType.setText(typeList.get(options1));
                } else if (optionType == 2) {
                    issh = options1;
                    binding.tvState.setText(stateList.get(options1));
                }
            }
        }).setCancelColor(Color.parseColor("#666666"))
                .setSubmitColor(getResources().getColor(R.color.main_color))
                .build();
        // The order of these entries fixes the codes sent: typeList index 0 sends type 1,
        // stateList index 0 sends issh 0.
        typeList.add("仅退款");
        typeList.add("退货退款");
        stateList.add("未收到货");
        stateList.add("已收到货");
        ShopOrderItemAdapter adapter = new ShopOrderItemAdapter();
        adapter.setType(3);
        binding.recycler2.setAdapter(adapter);
        binding.recycler2.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.addData(listBean.subs);
        for (ListBean bean : listBean.subs) {
            subIds.add(bean.subId);
        }

        gridImgAdapter = new GridImgAdapter();
        binding.recycler.setAdapter(gridImgAdapter);
        binding.recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Caps the grid at three images, matching the 3-minus-count selector limit below.
        gridImgAdapter.setMaxSize(3);
        gridImgAdapter.loadData(imgList);

        // Runs after listBean, bili and tuiMoney are read, because the price depends on all three.
        initPrice();
    }

    @Override
    protected void getList() {
    }

    @Override
    public void initListener() {
        binding.tvType.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(mContext);
            optionType = 1;
            // The one picker is reused, so its list is swapped before each show.
            pvOptions.setPicker(typeList);
            pvOptions.show();
        });
        binding.tvState.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(mContext);
            optionType = 2;
            pvOptions.setPicker(stateList);
            pvOptions.show();
        });
        binding.toReason.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ReasonTuikuanActivity.class);
            intent.putExtra("type", 3);
            // The reason is accepted only when both requestCode and resultCode are 112.
            startActivityForResult(intent, 112);
        });
        binding.btnSubmit.setOnClickListener(v -> {
            // Checks run in order (refund type, receipt state, reason) and stop at the first
            // missing choice. Images are checked after the URLs are joined.
            if (type == -1) {
                ToastUtil.toastForShort("请选择退款方式");
                return;
            } else if (issh == -1) {
                ToastUtil.toastForShort("收货状态");
                return;
            } else if (TextUtils.isEmpty(tuiInfo)) {
                ToastUtil.toastForShort("请选择原因");
                return;
            }


            Map<String, Object> map = new HashMap<>();
            map.put("orderId", listBean.id);
            map.put("type", type);
            map.put("issh", issh);
            map.put("tuiInfo", tuiInfo);
            map.put("tuiContent", binding.tvEditor.getText().toString());

            // Joins uploaded URLs with "|" and no trailing separator. For example, [a, b] becomes
            // "a|b".
            StringBuilder tuiImg = new StringBuilder();
            for (String url : gridImgAdapter.getData()) {
                if (tuiImg.length() > 0) {
                    tuiImg.append("|");
                }
                tuiImg.append(url);
            }

            // At least one uploaded image is required before anything is sent.
            if (gridImgAdapter.getData().size() <= 0) {
                ToastUtil.toastForShort("请上传图片");
                return;
            }
            map.put("tuiImg", tuiImg.toString());
            map.put("subIds", subIds);

            // On success, posts RefreshEvent(100), opens TuiSuccessActivity with type 1, and
            // closes this form.
            ObservableUtil.addObservable(RetrofitClient.getApiService().addProdOrderRefund(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
                @Override
                public void onResponse(ResultBean<String> bean) {
                    super.onResponse(bean);
                    EventBus.getDefault().post(new RefreshEvent(100));
                    Intent intent = new Intent(mContext, TuiSuccessActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            });
        });

        gridImgAdapter.setItemListener(new BaseAdapter.onItemListener() {
            @Override
            public void onItem(Object object, Object object2, int position) {
                // Only a tap at the position equal to the image count, one past the last image,
                // opens the selector. It allows 3 minus the current count, so with one image two
                // more can be picked.
                if (position == gridImgAdapter.getData().size()) {
                    GlideUtil.PictureSelector(mContext, 3 - gridImgAdapter.getData().size(), Const.REQUEST_IMAGE, false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.REQUEST_IMAGE) {
            // Uploads each picked file's compressed path separately. Each returned URL is added to
            // the grid on the UI thread, so images appear in the order uploads finish.
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            if (selectList.size() > 0) {
                for (LocalMedia localMedia : selectList) {
                    ActivityUtil.upLoad(localMedia.getCompressPath(), new SpotsCallBack<String>(mContext) {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gridImgAdapter.getData().add(response);
                                    gridImgAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
        } else if (requestCode == 112 && resultCode == 112) {
            // Shows the reason text returned in the "info" extra on the reason row and keeps it
            // for submission.
            tuiInfo = data.getStringExtra("info");
            binding.toReason.setText(tuiInfo);
        }

    }

    /**
     * Sums price × num over all items. For example, 10.5×2 + 3×1 = 24.0; with bili "0.5" this
     * shows "￥12.00", rounded half-up to two places.
     */
    private void initPrice() {
        BigDecimal total = new BigDecimal("0");
        for (ListBean listBean : listBean.subs) {
            total = total.add(new BigDecimal(listBean.price).multiply(new BigDecimal(listBean.num)));
        }
        // A non-empty tuiMoney is shown as given and the computed total is ignored.
        if (!TextUtils.isEmpty(tuiMoney)) {
            binding.tvPrice2.setText("￥" + tuiMoney);
        } else {
            binding.tvPrice2.setText("￥" + total.multiply(new BigDecimal(bili)).setScale(2, RoundingMode.HALF_UP));
        }
    }
}
