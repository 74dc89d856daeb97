// Stand-in for the Tencent IM SDK's V2TIMManager (not served by any registry here):
// users, groups, contacts and custom messages come from the stub server's IM endpoints.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Answers IM calls from the app's own HTTP server: post sends JSON and the saved token to BASE_URL
 * plus a path, treats any code but 200 as an error, warns every listener on 401, parses dataList
 * and calls back on the main thread.
 */
public class V2TIMManager {
    static final int ERR_NOT_FOUND = 6017;
    private static final V2TIMManager instance = new V2TIMManager();
    private static final OkHttpClient client = new OkHttpClient();
    static final Gson gson = new Gson();
    private final List<V2TIMSDKListener> listeners = new CopyOnWriteArrayList<>();
    private String loginUser;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return V2TIMGroupManager.instance;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return V2TIMFriendshipManager.instance;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only checks that userID and userSig are non-empty and records userID, unlike the Tencent IM
     * SDK, whose login verifies the signature with its servers.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            onMain(() -> callback.onError(ERR_NOT_FOUND, "userID 或 userSig 为空"));
            return;
        }
        loginUser = userID;
        onMain(callback::onSuccess);
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        onMain(callback::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    /**
     * Reports success once logged in but stores and sends nothing from info, unlike the Tencent IM
     * SDK, which updates the user's profile.
     */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            if (callback != null) onMain(() -> callback.onError(6014, "未登录"));
            return;
        }
        if (callback != null) onMain(callback::onSuccess);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        JsonObject body = new JsonObject();
        body.add("userIds", gson.toJsonTree(userIDList));
        post("api/imUsers", body, callback, list -> {
            List<V2TIMUserFullInfo> users = new ArrayList<>();
            for (JsonElement e : list) users.add(V2TIMUserFullInfo.from(e.getAsJsonObject()));
            if (users.isEmpty()) throw new ImError(ERR_NOT_FOUND, "用户不存在");
            return users;
        });
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = new V2TIMMessage(userID);
        JsonObject body = new JsonObject();
        body.addProperty("to", userID);
        body.addProperty("data", new String(customData, StandardCharsets.UTF_8));
        post("api/imSend", body, callback, list -> msg);
        return msg.getMsgID();
    }

    interface Parse<T> {
        T parse(JsonArray dataList) throws ImError;
    }

    static class ImError extends Exception {
        final int code;

        ImError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static <T> void post(String path, JsonObject body, V2TIMValueCallback<T> callback, Parse<T> parse) {
        Request.Builder request = new Request.Builder().url(RetrofitClient.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()));
        String token = SharePrefUtil.getString("token", "");
        if (token != null) request.header("token", token);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, -1, "网络错误: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    int code = json.has("code") ? json.get("code").getAsInt() : response.code();
                    String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                    if (code == 401) {
                        onMain(() -> {
                            for (V2TIMSDKListener l : instance.listeners) l.onUserSigExpired();
                        });
                    }
                    if (code != 200) throw new ImError(code, msg);
                    JsonArray list = json.has("dataList") && json.get("dataList").isJsonArray()
                            ? json.getAsJsonArray("dataList") : new JsonArray();
                    T result = parse.parse(list);
                    if (callback != null) onMain(() -> callback.onSuccess(result));
                } catch (ImError e) {
                    fail(callback, e.code, e.getMessage());
                } catch (Exception e) {
                    fail(callback, -1, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void fail(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) onMain(() -> callback.onError(code, desc));
    }
}
