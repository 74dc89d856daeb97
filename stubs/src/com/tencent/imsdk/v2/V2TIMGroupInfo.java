// Stand-in for the Tencent IM SDK's V2TIMGroupInfo (not served by any registry here):
// one group of the stub server's {id, qunName, qunImg, qunNum}.
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

public class V2TIMGroupInfo {
    private final String groupID;
    private String groupName;
    private String faceUrl;
    private int memberCount;

    V2TIMGroupInfo(String groupID) {
        this.groupID = groupID;
    }

    static V2TIMGroupInfo from(JsonObject o) {
        V2TIMGroupInfo info = new V2TIMGroupInfo(V2TIMUserFullInfo.str(o, "id"));
        info.groupName = V2TIMUserFullInfo.str(o, "qunName");
        info.faceUrl = V2TIMUserFullInfo.str(o, "qunImg");
        String num = V2TIMUserFullInfo.str(o, "qunNum");
        info.memberCount = num == null || num.isEmpty() ? 0 : (int) Double.parseDouble(num);
        return info;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
