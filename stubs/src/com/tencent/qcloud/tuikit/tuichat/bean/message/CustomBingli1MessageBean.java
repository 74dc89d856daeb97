// Stand-in for TUIKit tuichat's CustomBingli1MessageBean (not served by any registry here): a second medical-record message, shown as its text.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class CustomBingli1MessageBean extends TUIMessageBean {
    public String getText() {
        return getExtra();
    }
}
