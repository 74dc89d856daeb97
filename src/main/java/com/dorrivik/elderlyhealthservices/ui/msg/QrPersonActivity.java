/*
 * Shows the IM profile of the user whose ID comes in the "uid" extra. getList asks the SDK for
 * that single user and fills avatar, nickname and ID from the first result. When the lookup fails,
 * only a toast with the SDK's error text appears; when it returns no user, nothing changes.
 */
package com.dorrivik.elderlyhealthservices.ui.msg;

import android.os.Bundle;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityQrPersonBinding;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码得到的用户
 */
public class QrPersonActivity extends BaseActivity<ActivityQrPersonBinding> {
    private String uid;

    @Override
    protected ActivityQrPersonBinding getBinding() {
        return ActivityQrPersonBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("详细资料");
        uid = getIntent().getStringExtra("uid");
        getList();
    }

    @Override
    public void initListener() {
    }

    @Override
    protected void getList() {
        List<String> userList = new ArrayList<>();
        // getUsersInfo takes a list, so the one ID is wrapped in a one-element list.
        userList.add(uid);
        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // The reply may be null or empty; then the views keep what the layout set.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() > 0) {
                    V2TIMUserFullInfo info = v2TIMUserFullInfos.get(0);
                    GlideUtil.loadImg(mContext, info.getFaceUrl(), binding.ivAvatar);
                    binding.name.setText(info.getNickName());
                    binding.text.setText("ID：" + info.getUserID());
                }
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastForShort(desc);
            }
        });
    }
}
