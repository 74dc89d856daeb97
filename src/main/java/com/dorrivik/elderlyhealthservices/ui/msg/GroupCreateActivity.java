/*
 * Lists the signed-in user's IM friends and sends the "json" extra to the one tapped as a
 * one-to-one custom message. init builds an adapter showing each friend's nickname, then getList
 * fetches the friend list from the friendship manager and loads it. initListener attaches the send
 * handler to that adapter, so init must run first. A successful send closes the screen. A failure
 * shows the SDK's message and leaves the list open for another try.
 */
package com.dorrivik.elderlyhealthservices.ui.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.base.BaseAdapter;
import com.dorrivik.elderlyhealthservices.databinding.ActivityListBinding;
import com.dorrivik.elderlyhealthservices.databinding.ItemBillBinding;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Shares a card (dataSource 9, single-select mode): the chosen contact gets the passed json as a
 * custom message.
 */
public class GroupCreateActivity extends BaseActivity<ActivityListBinding> {
    private BaseAdapter<V2TIMFriendInfo, ItemBillBinding> adapter;
    /**
     * Read once in init. It must not be null when a row is tapped, since the send handler calls
     * getBytes on it.
     */
    private String json;

    @Override
    protected ActivityListBinding getBinding() {
        return ActivityListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        baseBinding.title.setText("选择联系人");
        json = getIntent().getStringExtra("json");
        adapter = new BaseAdapter<V2TIMFriendInfo, ItemBillBinding>() {
            @Override
            protected void onBindViewHolder(int position, ItemBillBinding binding, V2TIMFriendInfo data) {
                binding.text1.setText(data.getUserProfile().getNickName());
                // This row layout has three text views, and only the first is used here.
                binding.text2.setVisibility(View.GONE);
                binding.text3.setVisibility(View.GONE);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder(ItemBillBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            }
        };
        binding.layout.recycler.setLayoutManager(new LinearLayoutManager(mContext));
        binding.layout.recycler.setAdapter(adapter);
        getList();
    }

    @Override
    public void initListener() {
        adapter.setItemListener((itemBinding, friend, position) -> {
            // The payload is json encoded as UTF-8, so the receiving side must decode it as UTF-8.
            // The message goes to the friend's user ID, not to the nickname shown.
            V2TIMManager.getInstance().sendC2CCustomMessage(json.getBytes(StandardCharsets.UTF_8), friend.getUserID(), new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                    ToastUtil.toastForShort("分享成功");
                    finish();
                }

                @Override
                public void onError(int code, String desc) {
                    ToastUtil.toastForShort(desc);
                }
            });
        });
    }

    @Override
    protected void getList() {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                // The SDK returns the whole list in one callback, so there is no paging, and
                // loadData replaces the rows.
                adapter.loadData(friends);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastForShort(desc);
            }
        });
    }
}
