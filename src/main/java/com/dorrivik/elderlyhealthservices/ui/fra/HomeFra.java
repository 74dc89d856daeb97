/*
 * Builds the home screen: an image banner, a scrolling notice line, a grid of shortcuts and two
 * lists of recommended services and doctors. init places the title below the status bar, builds a
 * province/city picker, wires the adapters and the default seven-entry grid, then fires five
 * independent requests whose answers fill each section. getParam may swap in an eight-entry grid.
 * The service list is filtered by location: the city picked in the picker, or else the province
 * and city saved in SharePrefUtil. A RefreshEvent of type 2 applies the saved city only while none
 * has been picked.
 */
package com.dorrivik.elderlyhealthservices.ui.fra;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.adapter.GridHomeAdapter;
import com.dorrivik.elderlyhealthservices.adapter.Home1Adapter;
import com.dorrivik.elderlyhealthservices.adapter.Home2Adapter;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.base.BaseFragment;
import com.dorrivik.elderlyhealthservices.bean.CityBean;
import com.dorrivik.elderlyhealthservices.bean.GridBean;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.WebActivity;
import com.dorrivik.elderlyhealthservices.ui.main.DoctorZixunActivity;
import com.dorrivik.elderlyhealthservices.ui.main.GoodsDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.main.MyServicesActivity;
import com.dorrivik.elderlyhealthservices.ui.main.MyServicesDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.main.MyZixunActivity;
import com.dorrivik.elderlyhealthservices.ui.main.ShopMallActivity;
import com.dorrivik.elderlyhealthservices.ui.main.YiyuanDetailActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyHuoDongActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyJuanActivity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.sunfusheng.marqueeview.MarqueeView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFra extends BaseFragment<FraHomeBinding> {

    private Home1Adapter home1Adapter;
    private GridHomeAdapter adapter;
    private Home2Adapter home2Adapter;
    /**
     * Built once in init; its options are filled lazily on the first address click.
     */
    private OptionsPickerView pvOptions;
    /**
     * Set only by the picker; while city is empty, requests fall back to the saved province and
     * city.
     */
    private String province;
    private String city;
    /**
     * Kept in the same order as the marquee titles, so a clicked position indexes the matching
     * notice.
     */
    private ArrayList<ListBean> noticeList = new ArrayList<>();

    @Override
    protected FraHomeBinding getBinding() {
        return FraHomeBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.title.getLayoutParams();
        // Title top margin = status bar height + 5 dp, so it clears the status bar; the cast
        // requires the host to be a BaseActivity.
        params.topMargin = ((BaseActivity) getActivity()).statusBarHeight + ActivityUtil.dpToPx(5);

        pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = provinceNames.get(options1);
                // cityNames parallels provinceNames: the i-th city list belongs to the i-th
                // province. Both lookups therefore use options1.
                city = cityNames.get(options1).get(options2);
                // Shows the picked city and reloads recommended services for the new location.
                binding.tvAddress.setText(city);
                getTuiServerList();
            }
        })
                .setCancelColor(Color.parseColor("#666666"))
                .setSubmitColor(getResources().getColor(R.color.main_color))
                .build();

        // 轮播图
        binding.banner.setAdapter(new BannerImageAdapter<ListBean>(null) {
            @Override
            public void onBindView(BannerImageHolder holder, ListBean data, int position, int size) {
                GlideUtil.loadImg(getContext(), data.img, holder.imageView);
            }
        }).setIndicator(new CircleIndicator(getContext()));

        home1Adapter = new Home1Adapter();
        binding.recycler2.setAdapter(home1Adapter);
        binding.recycler2.setLayoutManager(new LinearLayoutManager(getContext()));

        home2Adapter = new Home2Adapter();
        binding.recycler3.setAdapter(home2Adapter);
        binding.recycler3.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new GridHomeAdapter();
        binding.recycler.setAdapter(adapter);
        // Four columns: the default seven entries lay out as 4 + 3, the eight-entry set from
        // getParam as 4 + 4.
        binding.recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));

        ArrayList<GridBean> list = new ArrayList<>();
        list.add(new GridBean("居家服务", R.mipmap.ic_home_9));
        list.add(new GridBean("护理到家", R.mipmap.ic_home_5));
        list.add(new GridBean("服务咨询", R.mipmap.ic_home_6));
        list.add(new GridBean("商城/租赁", R.mipmap.ic_home_1));
        list.add(new GridBean("健康资讯", R.mipmap.ic_home_4));
        list.add(new GridBean("活动资讯", R.mipmap.ic_home_2));
        list.add(new GridBean("领券中心", R.mipmap.ic_home_8));
        // Default grid, shown until getParam answers and possibly replaces it.
        adapter.loadData(list);

        // These requests run independently, so the sections may fill in any order.
        getNavBannerList();
        getNavNoticeList();
        getTuiDoctorList();
        // On this first call city is still null, so the saved province and city are sent.
        getTuiServerList();
        getParam();
    }

    @Override
    public void initListener() {
        binding.tvAddress.setOnClickListener(view -> {

            //选项1
            if (provinceNames == null || provinceNames.size() == 0) {
                //省份
                Gson gson = new Gson();
                List<CityBean> provinces = gson.fromJson(ActivityUtil.getJson("province.json", getContext()), new TypeToken<List<CityBean>>() {
                }.getType());
                for (CityBean p : provinces) {
                    provinceNames.add(p.name);
                    ArrayList<String> cities = new ArrayList<>();
                    // Adding the city list before filling it keeps cityNames index-aligned with
                    // provinceNames, one entry per province.
                    cityNames.add(cities);
                    for (CityBean c : p.children) {
                        cities.add(c.name);
                    }
                }
            }
            pvOptions.setTitleText("城市");
            // Two levels only, so the listener's third option is not used.
            pvOptions.setPicker(provinceNames, cityNames);
            pvOptions.show(binding.tvAddress);
        });

        // 轮播图切换点击跳转
        binding.banner.setOnBannerListener(new OnBannerListener<ListBean>() {
            @Override
            public void OnBannerClick(ListBean data, int position) {

                // itype "2" opens linkUrl in WebActivity, "3" opens goods detail and "4" service
                // detail by linkId; any other value does nothing.
                if (TextUtils.equals("2", data.itype)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", data.linkUrl);
                    startActivity(intent);
                } else if (TextUtils.equals("3", data.itype)) {
                    Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                    intent.putExtra("id", data.linkId);
                    startActivity(intent);
                } else if (TextUtils.equals("4", data.itype)) {
                    Intent intent = new Intent(getContext(), MyServicesDetailActivity.class);
                    intent.putExtra("id", data.linkId);
                    startActivity(intent);
                }

            }
        });

        // 滚动公告点击
        binding.marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // Relies on noticeList matching the marquee order set in getNavNoticeList.
                intent.putExtra("url", noticeList.get(position).linkUrl);
                startActivity(intent);
            }
        });

        // 居家养老跳转
        binding.tvMore.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MyServicesActivity.class);
            startActivity(intent);
        });

        adapter.setItemListener(new BaseAdapter.onItemListener() {
            @Override
            public void onItem(Object tag, Object item, int position) {

                GridBean bean = (GridBean) item;
                Intent intent;
                // Dispatches on the label text, so each case must match a grid label exactly;
                // unmatched labels do nothing.
                switch (bean.name) {

                    case "居家服务":
                        startActivity(new Intent(getContext(), MyServicesActivity.class));
                        break;
                    case "服务咨询":
                        startActivity(new Intent(getContext(), DoctorZixunActivity.class));
                        break;
                    case "护理到家":
                        // Uses the WeChat OpenSDK with Const.APP_ID to launch the released mini
                        // program at the given path.
                        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), Const.APP_ID);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.path = "/pages/index/index";//拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                        req.userName = "YOUR_MINI_PROGRAM_ID";// 原始id
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        api.sendReq(req);
                        break;
                    case "就医绿通":
                        startActivity(new Intent(getContext(), YiyuanDetailActivity.class));
                        break;
                    case "健康资讯":
                        startActivity(new Intent(getContext(), MyZixunActivity.class));
                        break;
                    case "活动资讯":
                        intent = new Intent(getContext(), MyHuoDongActivity.class);
                        // Activity list opened with type 2, while the coupon center and the mall
                        // below pass type 1.
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        break;
                    case "领券中心":
                        intent = new Intent(getContext(), MyJuanActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case "商城/租赁":
                        intent = new Intent(getContext(), ShopMallActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;

                }
            }
        });
    }

    // 公告
    private void getNavNoticeList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getNavNoticeList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);

                // Replaces the notices and rebuilds the title list in the same order for the
                // marquee.
                noticeList.clear();
                noticeList.addAll(bean.dataList);
                ArrayList<String> list = new ArrayList<>();
                for (ListBean b : bean.dataList) {
                    list.add(b.title);
                }
                binding.marqueeView.startWithList(list);
            }
        });

    }

    // 轮播图
    private void getNavBannerList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getNavBannerList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                binding.banner.setDatas(bean.dataList);
            }
        });

    }

    /**
     * No paged list on this screen, so the inherited paging hook does nothing.
     */
    @Override
    protected void getList() {

    }

    @Override
    public void onMessageEvent(RefreshEvent event) {
        super.onMessageEvent(event);
        // Type 2 applies the saved city only while none has been picked; once the user picks a
        // city, the event leaves it untouched.
        if (event.type == 2 && TextUtils.isEmpty(city)) {
            binding.tvAddress.setText(SharePrefUtil.getString("city", ""));
            getTuiServerList();
        }
    }

    private void getTuiServerList() {
        // Can be reached from onMessageEvent before init has created the adapter; returning early
        // avoids touching a null adapter.
        if (home1Adapter == null)
            return;
        Map<String, Object> map = new HashMap<>();

        // For example, with no pick yet, sprovince and scity come from SharePrefUtil, defaulting
        // to "" when nothing is saved.
        if (TextUtils.isEmpty(city)) {
            map.put("sprovince", SharePrefUtil.getString("province", ""));
            map.put("scity", SharePrefUtil.getString("city", ""));
        } else {
            map.put("sprovince", province);
            map.put("scity", city);
        }
        ObservableUtil.addObservable(RetrofitClient.getApiService().getTuiServerList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(getContext()) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                home1Adapter.loadData(bean.dataList);
            }
        });
    }

    // 专属医师
    private void getTuiDoctorList() {
        HashMap<String, Object> map = new HashMap<>();
        ObservableUtil.addObservable(RetrofitClient.getApiService().getTuiDoctorList(ObservableUtil.getRequestBody(map)), new SpotsCallBack<ListBean>(getContext()) {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                home2Adapter.loadData(bean.dataList);
            }
        });

    }

    private void getParam() {
        Map<String, Object> map = new HashMap<>();
        // Requests parameter "14"; when its value is "1", the grid is rebuilt with eight entries,
        // adding "就医绿通" between "商城/租赁" and "健康资讯". Any other value keeps the default grid.
        map.put("id", "14");
        ObservableUtil.addObservable(RetrofitClient.getApiService().getParam(ObservableUtil.getRequestBody(map)), new SpotsCallBack<String>() {
            @Override
            public void onResponse(ResultBean<String> bean) {
                super.onResponse(bean);
                if (TextUtils.equals("1", bean.value)) {
                    ArrayList<GridBean> list = new ArrayList<>();
                    list.add(new GridBean("居家服务", R.mipmap.ic_home_9));
                    list.add(new GridBean("护理到家", R.mipmap.ic_home_5));
                    list.add(new GridBean("服务咨询", R.mipmap.ic_home_6));
                    list.add(new GridBean("商城/租赁", R.mipmap.ic_home_1));
                    list.add(new GridBean("就医绿通", R.mipmap.ic_home_3));
                    list.add(new GridBean("健康资讯", R.mipmap.ic_home_4));
                    list.add(new GridBean("活动资讯", R.mipmap.ic_home_2));
                    list.add(new GridBean("领券中心", R.mipmap.ic_home_8));
                    adapter.loadData(list);
                }
            }
        });

    }

    /**
     * Province names for the picker; empty until the first address click parses province.json, and
     * never cleared afterwards.
     */
    private List<String> provinceNames = new ArrayList<>();
    /**
     * City names per province, indexed in parallel with provinceNames.
     */
    private List<List<String>> cityNames = new ArrayList<>();
}
