// Stand-in for TUIKit tuichat's LocationMessageBean (not served by any registry here): a location message, shown as its text.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class LocationMessageBean extends TUIMessageBean {
    public String getText() {
        return getExtra();
    }
}
