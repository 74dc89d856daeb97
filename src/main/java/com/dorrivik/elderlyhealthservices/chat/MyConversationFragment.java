/*
 * Subclass of the conversation page that adds nothing of its own.
 */
package com.dorrivik.elderlyhealthservices.chat;

import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIConversationFragment;

public class MyConversationFragment extends TUIConversationFragment {
}
