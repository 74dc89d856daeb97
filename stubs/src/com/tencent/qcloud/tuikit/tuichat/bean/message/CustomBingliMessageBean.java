// Stand-in for TUIKit tuichat's CustomBingliMessageBean (not served by any registry here): a medical-record message, shown as its text.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class CustomBingliMessageBean extends TUIMessageBean {
    public String getText() {
        return getExtra();
    }
}
