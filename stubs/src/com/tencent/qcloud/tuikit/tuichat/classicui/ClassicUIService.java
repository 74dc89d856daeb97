// Stand-in for TUIKit tuichat's ClassicUIService (not served by any registry here):
// records which holder shows which custom message bean.
package com.tencent.qcloud.tuikit.tuichat.classicui;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClassicUIService {
    private static final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> messageTypes = new LinkedHashMap<>();

    public static void addMessageType(Class<? extends TUIMessageBean> beanClass, Class<? extends MessageContentHolder> holderClass) {
        messageTypes.put(beanClass, holderClass);
    }

    public static Class<? extends MessageContentHolder> getMessageViewHolderClass(Class<? extends TUIMessageBean> beanClass) {
        return messageTypes.get(beanClass);
    }
}
