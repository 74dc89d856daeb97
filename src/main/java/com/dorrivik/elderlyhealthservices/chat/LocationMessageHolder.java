/*
 * Chat message cell for LocationMessageBean that uses the shared chat_text layout and shows the
 * message's getText as plain text.
 */
package com.dorrivik.elderlyhealthservices.chat;

import android.view.View;
import android.widget.TextView;

import com.dorrivik.elderlyhealthservices.R;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.message.LocationMessageBean;

public class LocationMessageHolder extends MessageContentHolder {

    private TextView text;

    public LocationMessageHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.text);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.chat_text;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // The cast throws ClassCastException if a message of another bean type reaches this
        // holder.
        text.setText(((LocationMessageBean) msg).getText());
    }
}
