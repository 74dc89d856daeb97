// Stand-in for TUIKit tuicontact's BaseIndexPinyinBean (not served by any registry here):
// a bean that names the text an index bar sorts it by.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.indexbar.bean;

public abstract class BaseIndexPinyinBean {
    public abstract String getTarget();
}
