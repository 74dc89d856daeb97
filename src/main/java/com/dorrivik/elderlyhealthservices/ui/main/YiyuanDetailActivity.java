/*
 * Shows one hospital's detail, fetched with the id passed in the launching Intent, along with a
 * swipeable banner of an optional video and images, a web-rendered content area, and actions for
 * sharing, contacting support, opening a map and booking. init builds the banner over the
 * still-empty bannerList and then calls getList. Its response stores listBean and calls initView,
 * which fills the texts, hands the content to the WebFra fragment and refills bannerList. The
 * click handlers read listBean, so each one returns early until the response has arrived.
 */
package com.dorrivik.elderlyhealthservices.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jzvd.JzvdStd;

import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.MyVideoBannerAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ActivityYiyuanDetailBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.WebFra;
import com.dorrivik.elderlyhealthservices.ui.dialog.ShareDialog;
import com.dorrivik.elderlyhealthservices.ui.dialog.TelDialog;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomDynamicsMessage;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YiyuanDetailActivity extends BaseActivity<ActivityYiyuanDetailBinding> {
    /**
     * Comes from the Intent extra "id"; it is sent as hospitalId in the detail request and reused
     * as dynamicsId when sharing.
     */
    private String id;
    /**
     * Null until the detail request succeeds; every handler that reads it checks for null first.
     */
    private ListBean listBean;

    private MyVideoBannerAdapter myVideoBannerAdapter;

    WebFra webFra;
    /**
     * The banner adapter, the page counter and the picture preview all share this list, so it is
     * refilled in place rather than replaced.
     */
    ArrayList<LocalMedia> bannerList = new ArrayList<>();

    @Override
    protected ActivityYiyuanDetailBinding getBinding() {
        return ActivityYiyuanDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.statusBar.setBackgroundResource(R.color.white);
        baseBinding.titleLayout.setBackgroundResource(R.color.white);
        baseBinding.leftText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_back, 0, 0, 0);
        baseBinding.title.setText("就医绿通");
        baseBinding.title.setTextColor(Color.parseColor("#000000"));
        baseBinding.rightIcon.setImageResource(R.mipmap.ic_share2);
        baseBinding.rightIcon.setVisibility(View.VISIBLE);
        id = getIntent().getStringExtra("id");
        // Looked up from the layout's fragment container; initView uses it without a null check,
        // so the layout must keep a WebFra with this id.
        webFra = (WebFra) getSupportFragmentManager().findFragmentById(R.id.web_fra);
        myVideoBannerAdapter = new MyVideoBannerAdapter(bannerList) {
            @Override
            public void onBindView(BaseViewHolder holder, LocalMedia data, int position, int size) {
                holder.binding.jzVideo.setVisibility(View.GONE);
                holder.binding.image.setVisibility(View.VISIBLE);
                holder.binding.image.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.binding.image.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.binding.image.setAdjustViewBounds(true);

                GlideUtil.loadImg(mContext, data.getPath(), holder.binding.image);
                if (PictureMimeType.isHasVideo(data.getMimeType())) {
                    holder.binding.ivPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.binding.ivPlay.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(view -> {
                    GlideUtil.PicturePreview(mContext, position, bannerList);
                });
            }
        };
        // The banner starts on the empty list; the lifecycle observer ties its auto-loop to this
        // activity's lifecycle.
        binding.banner.setAdapter(myVideoBannerAdapter)
                .isAutoLoop(true)
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .start();

        getList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any JzvdStd playback when the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }

    @Override
    public void initListener() {
        baseBinding.rightIcon.setOnClickListener(view -> {
            if (listBean == null) return;

            Gson gson = new Gson();
            CustomDynamicsMessage customDynamicsMessage = new CustomDynamicsMessage();
            customDynamicsMessage.dynamicsId = id;
            customDynamicsMessage.dynamicsTitle = "就医绿通";
            customDynamicsMessage.dynamicsContent = listBean.name;
            // Uses the first image as the share thumbnail, or an empty string when there are no
            // images.
            customDynamicsMessage.dynamicsImg = listBean.imgs != null && listBean.imgs.size() > 0 ? listBean.imgs.get(0) : "";
            customDynamicsMessage.type = "7";
            // The message object is serialized to JSON with Gson and handed to the share dialog as
            // its payload.
            String data = gson.toJson(customDynamicsMessage);
            new ShareDialog(mContext, data, null).show();
        });

        binding.btn1.setOnClickListener(view -> {
            ActivityUtil.wxKf(mContext);
        });

        binding.btn2.setOnClickListener(view -> {
            // The phone number comes from the "kefu" preference, and is empty when none is stored.
            new TelDialog(mContext, SharePrefUtil.getString("kefu", "")).show();
        });

        binding.tvAddress.setOnClickListener(view -> {
            // Only latitude is checked; longitude and address are passed as they are.
            if (listBean == null || TextUtils.isEmpty(listBean.lat)) return;
            ActivityUtil.baiduMap(mContext, listBean.lat, listBean.lng, listBean.address);
        });
        binding.text6.setOnClickListener(view -> {
            // Delegates to the address click, so both views share the same null and latitude
            // guard.
            binding.tvAddress.performClick();
        });
        binding.btnSubmit.setOnClickListener(view -> {
            if (listBean == null) return;
            Intent intent = new Intent(mContext, MyYuyueActivity.class);
            // Passes the hospital id from the response, not the Intent extra, together with its
            // tiInfo.
            intent.putExtra("id", listBean.id);
            intent.putExtra("tiInfo", listBean.tiInfo);
            startActivity(intent);
        });

        binding.banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Opens the same preview as the item click inside the adapter.
                GlideUtil.PicturePreview(mContext, position, bannerList);
            }
        });
        binding.banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Shows a 1-based index over the list size; for example, page 0 of 3 slides reads
                // "1/3".
                binding.tvNum.setText((position + 1) + "/" + bannerList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void getList() {
        Map<String, Object> map = new HashMap<>();
        map.put("hospitalId", id);
        ObservableUtil.addObservable(RetrofitClient.getApiService().getHospitalDetailById(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(mContext) {
            @Override
            public void onResponse(ResultBean<ListBean> listBeanResultBean) {
                // super.onResponse runs first, so SpotsCallBack's own handling happens before the
                // result is used.
                super.onResponse(listBeanResultBean);

                // Stored before initView runs, because initView reads listBean throughout.
                listBean = listBeanResultBean.result;

                initView();
            }
        });
    }

    private void initView() {
        binding.tvNum.setText("1/" + binding.banner.getRealCount());
        binding.title.setText(listBean.name);
        binding.tvAddress.setText("门店地址：" + listBean.address);
        binding.text6.setText(listBean.distance);
        binding.tvDesc.setText(listBean.info);
        // The reported height may arrive off the main thread, so the change is posted with
        // runOnUiThread. layout4 is then resized to exactly the web content's height.
        webFra.setItemListener(new WebFra.ChangeHeight() {
            @Override
            public void onItem(int height) {
                Log.e("TAD", "height:" + height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.layout4.getLayoutParams();
                        layoutParams.height = height;
                        binding.layout4.setLayoutParams(layoutParams);
                    }
                });
            }

            @Override
            public void getImg(String s) {

            }
        });
        // Content that begins with "http" is loaded as a page address, and any other non-empty
        // text is passed as inline content. Empty content leaves the fragment untouched.
        if (!TextUtils.isEmpty(listBean.content)) {
            if (listBean.content.startsWith("http")) {
                webFra.setUrl(listBean.content);
            } else {
                webFra.setContent(listBean.content);
            }
        }

        // Clearing first keeps a repeated response from appending duplicate slides.
        bannerList.clear();
        // When present, the video goes first so it becomes slide 1; tagging it as MP4 is what
        // makes the adapter show the play icon.
        if (!TextUtils.isEmpty(listBean.video)) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(listBean.video);
            localMedia.setMimeType(PictureMimeType.ofMP4());
            bannerList.add(localMedia);
        }
        // The banner always gets the refilled list; with no video and no images the counter is hidden.
        if (listBean.imgs != null) {
            for (int i = 0; i < listBean.imgs.size(); i++) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(listBean.imgs.get(i));
                // Every image is tagged image/jpeg whatever its real format, which keeps the play
                // icon hidden for it.
                localMedia.setMimeType("image/jpeg");
                bannerList.add(localMedia);
            }
        }

        binding.banner.setDatas(bannerList);
        binding.tvNum.setVisibility(View.VISIBLE);
        // With a video and two images, for example, the counter starts at "1/3".
        if (bannerList.size() > 0)
            binding.tvNum.setText("1/" + bannerList.size());
        else
            binding.tvNum.setVisibility(View.GONE);
    }
}
