// Stand-in for the Tencent IM SDK's V2TIMFriendInfo (not served by any registry here).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    private final V2TIMUserFullInfo profile;

    V2TIMFriendInfo(V2TIMUserFullInfo profile) {
        this.profile = profile;
    }

    public String getUserID() {
        return profile.getUserID();
    }

    public V2TIMUserFullInfo getUserProfile() {
        return profile;
    }
}
