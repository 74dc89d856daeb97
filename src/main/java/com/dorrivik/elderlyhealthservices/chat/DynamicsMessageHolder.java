/*
 * Draws a custom "dynamics" share card inside a chat message. The constructor looks up four views
 * in the item view, getVariableLayout names the chat_dynamics layout for the content area, and
 * layoutVariableViews fills those views on each bind. The payload comes from a
 * CustomDynamicsMessageBean and gives the image, an optional title, the body text and a type code
 * that picks a category label.
 */
package com.dorrivik.elderlyhealthservices.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomDynamicsMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomDynamicsMessageBean;

public class DynamicsMessageHolder extends MessageContentHolder {

    private ImageView image;
    private TextView text1;
    private TextView text3;
    private TextView title;

    public DynamicsMessageHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        text1 = itemView.findViewById(R.id.text1);
        title = itemView.findViewById(R.id.title);
        text3 = itemView.findViewById(R.id.text3);
    }

    @Override
    public int getVariableLayout() {
        // Resource id of the layout used for this message's own content area.
        return R.layout.chat_dynamics;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Makes the message area background transparent.
        msgArea.setBackgroundResource(android.R.color.transparent);
        // The cast assumes this holder is only bound to a CustomDynamicsMessageBean; a bean of any
        // other class throws ClassCastException here.
        CustomDynamicsMessage customDynamicsMessage = ((CustomDynamicsMessageBean) msg).customDynamicsMessage;
        if (customDynamicsMessage != null) {
            GlideUtil.loadImg(image.getContext(),  customDynamicsMessage.dynamicsImg, image);
            // A null or empty title uses GONE, so the title takes no space rather than leaving a
            // blank gap.
            if (TextUtils.isEmpty(customDynamicsMessage.dynamicsTitle)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(customDynamicsMessage.dynamicsTitle);
            }
            text1.setText(customDynamicsMessage.dynamicsContent);
        }
        // With no payload, no type or an unknown type, text3 is left empty.
        text3.setText("");
        if (customDynamicsMessage == null || customDynamicsMessage.type == null) {
            return;
        }
        // Type codes "1" to "7" each set a label.
        switch (customDynamicsMessage.type){
            case "1":
                text3.setText("APP内部动态分享");
                break;
            case "2":
                text3.setText("APP内部资讯分享");
                break;
            case "3":
                text3.setText("APP内部服务分享");
                break;
            case "4":
                text3.setText("APP内部商品分享");
                break;
            case "5":
                text3.setText("APP内部活动分享");
                break;
            case "6":
                text3.setText("APP内部服务人员分享");
                break;
            case "7":
                text3.setText("APP内部直通大医院分享");
                break;
        }
    }
}
