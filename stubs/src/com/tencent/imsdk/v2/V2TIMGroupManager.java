// Stand-in for the Tencent IM SDK's V2TIMGroupManager (not served by any registry here):
// group profiles from the stub server's api/imGroups; an unknown id answers result code 10015.
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    static final V2TIMGroupManager instance = new V2TIMGroupManager();

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        JsonObject body = new JsonObject();
        body.add("groupIds", V2TIMManager.gson.toJsonTree(groupIDList));
        V2TIMManager.post("api/imGroups", body, callback, list -> {
            Map<String, V2TIMGroupInfo> found = new HashMap<>();
            for (JsonElement e : list) {
                V2TIMGroupInfo info = V2TIMGroupInfo.from(e.getAsJsonObject());
                found.put(info.getGroupID(), info);
            }
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String id : groupIDList) {
                V2TIMGroupInfo info = found.get(id);
                results.add(info != null ? new V2TIMGroupInfoResult(0, info)
                        : new V2TIMGroupInfoResult(10015, new V2TIMGroupInfo(id)));
            }
            return results;
        });
    }
}
