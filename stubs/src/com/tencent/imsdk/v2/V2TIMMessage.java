// Stand-in for the Tencent IM SDK's V2TIMMessage (not served by any registry here): a sent custom message.
package com.tencent.imsdk.v2;

import java.util.UUID;

public class V2TIMMessage {
    private final String msgID = UUID.randomUUID().toString();
    private final String userID;

    V2TIMMessage(String userID) {
        this.userID = userID;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getUserID() {
        return userID;
    }
}
