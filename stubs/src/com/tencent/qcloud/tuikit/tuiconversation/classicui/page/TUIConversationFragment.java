// Stand-in for TUIKit tuiconversation's TUIConversationFragment (not served by any registry here):
// lists the contacts from the IM stand-in (api/imFriends) each time it resumes, or "暂无会话".
package com.tencent.qcloud.tuikit.tuiconversation.classicui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

import java.util.List;

/**
 * Rebuilds avatar-and-name rows on each resume and shows "暂无会话" when there are none or the request
 * fails; a callback that arrives after the view is destroyed is dropped.
 */
public class TUIConversationFragment extends Fragment {
    private LinearLayout list;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ScrollView scroll = new ScrollView(inflater.getContext());
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll);
        empty = new TextView(inflater.getContext());
        empty.setText("暂无会话");
        empty.setTextColor(Color.parseColor("#999999"));
        root.addView(empty, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lists friends, not conversations, unlike TUIKit's fragment, which shows the recent
        // conversation list.
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                if (list == null) return;
                list.removeAllViews();
                for (V2TIMFriendInfo friend : friends) list.addView(row(friend.getUserProfile()));
                empty.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code, String desc) {
                if (list == null) return;
                list.removeAllViews();
                empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
    }

    private View row(V2TIMUserFullInfo user) {
        int pad = dp(12);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideEngine.loadImage(avatar, user.getFaceUrl());
        row.addView(avatar, dp(44), dp(44));
        TextView name = new TextView(getContext());
        name.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUserID() : user.getNickName());
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(15);
        name.setPadding(pad, 0, 0, 0);
        row.addView(name);
        return row;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
