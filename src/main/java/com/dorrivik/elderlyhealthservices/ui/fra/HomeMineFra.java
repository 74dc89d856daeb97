/*
 * Fills the "我的" tab from getUserInfo and sends taps to the user's screens. The user data is
 * fetched again on every onResume, using a SpotsCallBack that has no dialog or refresh layout, so
 * reloads are silent; a 401 there still toasts and posts RefreshEvent(-1). userBean holds the last
 * reply and is null until the first one arrives. The wallet and withdraw entries read the balance
 * back from the text view rather than from userBean.
 */
package com.dorrivik.elderlyhealthservices.ui.fra;

import android.content.Intent;

import com.dorrivik.elderlyhealthservices.base.BaseFragment;
import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.FraHomeMineBinding;
import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.ResultBean;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.dorrivik.elderlyhealthservices.ui.dialog.InviteDialog;
import com.dorrivik.elderlyhealthservices.ui.mine.MyAddressActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyHuoDongActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyJuanActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyOrderActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.MyWalletActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.SystemSettingActivity;
import com.dorrivik.elderlyhealthservices.ui.mine.TixianActivity;
import com.dorrivik.elderlyhealthservices.ui.msg.QrMyActivity;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;

import java.util.HashMap;

/**
 * The "我的" tab: the user's name, avatar and balance, reloaded each time the tab shows, and the
 * entries to the user's screens.
 */
public class HomeMineFra extends BaseFragment<FraHomeMineBinding> {
    /**
     * Set only by getList's response and passed as-is to QrMyActivity, so a tap before the first
     * reply sends null.
     */
    private ListBean userBean;

    @Override
    protected FraHomeMineBinding getBinding() {
        return FraHomeMineBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes name, avatar and balance each time the tab comes back,
        // including after returning from any screen opened here.
        getList();
    }

    @Override
    public void initListener() {
        binding.tvWallet.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyWalletActivity.class);
            // The balance is whatever tvBalance shows, so before the first reply it is the
            // layout's initial text.
            intent.putExtra("balance", binding.tvBalance.getText().toString());
            startActivity(intent);
        });
        binding.tvTixian.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), TixianActivity.class);
            intent.putExtra("balance", binding.tvBalance.getText().toString());
            startActivity(intent);
        });
        binding.tvQr.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), QrMyActivity.class);
            intent.putExtra("bean", userBean);
            startActivity(intent);
        });
        // The invite link ends with the stored shareCode, or with nothing when none is saved.
        binding.tvInvite.setOnClickListener(v -> new InviteDialog(getActivity(), "邀请好友",
                "https://www.share-host.example/h5/index.html#/?invitCode=" + SharePrefUtil.getString("shareCode", "")).show());
        binding.tvOrder1.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyOrderActivity.class);
            // MyOrderActivity is opened with type 1 here and 2 below; the other screens get the
            // type values shown, which only those screens interpret.
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        binding.tvOrder2.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyOrderActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        });
        binding.tvHuodong.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyHuoDongActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        binding.tvJuan.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyJuanActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        });
        binding.tvAddress.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MyAddressActivity.class);
            intent.putExtra("type", 1);
            startActivity(intent);
        });
        binding.tvSetting.setOnClickListener(v -> startActivity(new Intent(getContext(), SystemSettingActivity.class)));
    }

    @Override
    protected void getList() {
        // The body is an empty map; the token header that RetrofitClient adds is the only per-user
        // value sent.
        ObservableUtil.addObservable(RetrofitClient.getApiService().getUserInfo(ObservableUtil.getRequestBody(new HashMap<>())), new SpotsCallBack<ListBean>() {
            @Override
            public void onResponse(ResultBean<ListBean> bean) {
                super.onResponse(bean);
                userBean = bean.result;
                GlideUtil.loadImg(getContext(), userBean.headImg, binding.ivAvatar);
                binding.tvName.setText(userBean.nickname);
                binding.tvBalance.setText(userBean.balance);
            }
        });
    }
}
