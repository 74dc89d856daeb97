// Stand-in for TUIKit timcommon's TUIMessageBean (not served by any registry here):
// a chat message built from the custom data that was sent; getExtra() is its display text.
package com.tencent.qcloud.tuikit.timcommon.bean;

public abstract class TUIMessageBean {
    private String extra;

    public void onProcessMessage(String data) {
        extra = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
