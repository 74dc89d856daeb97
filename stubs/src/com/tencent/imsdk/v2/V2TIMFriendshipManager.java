// Stand-in for the Tencent IM SDK's V2TIMFriendshipManager (not served by any registry here):
// the contact list is the stub server's api/imFriends.
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendshipManager {
    static final V2TIMFriendshipManager instance = new V2TIMFriendshipManager();

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager.post("api/imFriends", new JsonObject(), callback, list -> {
            List<V2TIMFriendInfo> friends = new ArrayList<>();
            for (JsonElement e : list) friends.add(new V2TIMFriendInfo(V2TIMUserFullInfo.from(e.getAsJsonObject())));
            return friends;
        });
    }
}
