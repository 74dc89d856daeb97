// Stand-in for the Tencent IM SDK's V2TIMUserFullInfo (not served by any registry here):
// one user of the stub server's {uid, nickname, headImg}.
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

public class V2TIMUserFullInfo {
    private String userID;
    private String nickName;
    private String faceUrl;

    static V2TIMUserFullInfo from(JsonObject o) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = str(o, "uid");
        info.nickName = str(o, "nickname");
        info.faceUrl = str(o, "headImg");
        return info;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }
}
