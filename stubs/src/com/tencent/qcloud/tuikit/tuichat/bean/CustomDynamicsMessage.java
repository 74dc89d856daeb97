// Stand-in for TUIKit tuichat's CustomDynamicsMessage (not served by any registry here): the shared-card payload.
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

public class CustomDynamicsMessage implements Serializable {
    public String dynamicsId;
    public String dynamicsTitle;
    public String dynamicsContent;
    public String dynamicsImg;
    public String type;
}
