// Stand-in for TUIKit tuichat's CustomDynamicsMessageBean (not served by any registry here):
// parses the JSON of a CustomDynamicsMessage; not JSON leaves customDynamicsMessage null.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomDynamicsMessage;

public class CustomDynamicsMessageBean extends TUIMessageBean {
    public CustomDynamicsMessage customDynamicsMessage;

    @Override
    public void onProcessMessage(String data) {
        try {
            customDynamicsMessage = new Gson().fromJson(data, CustomDynamicsMessage.class);
        } catch (RuntimeException e) {
            customDynamicsMessage = null;
        }
        setExtra(customDynamicsMessage == null ? data
                : customDynamicsMessage.dynamicsTitle != null ? customDynamicsMessage.dynamicsTitle : customDynamicsMessage.dynamicsContent);
    }
}
