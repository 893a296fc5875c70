/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2.V2TIMManager and its managers), a native library
 * with an IM server behind it. Here it is an in-memory IM service: it keeps the SDK app id, the logged-in user,
 * the unread count, the device's offline-push config and foreground state, and the listeners; answers the
 * experimental APIs the push module calls (pushLogin sets the login user; the report APIs are recorded in
 * experimentalCalls). Callbacks come on the main looper, as the real SDK's do.
 * Test hooks: login, deliverMessage, revokeMessage, experimentalNotify, setTotalUnreadCount, failApi, reset.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATIONS = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGES = new V2TIMMessageManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH = new V2TIMOfflinePushManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private int sdkAppID = 0;
    private String loginUser = null;

    /** Every experimental API call: {api, param as text}, in order. */
    public static final List<String[]> experimentalCalls = new CopyOnWriteArrayList<>();
    /** api -> {code, desc}: the error that API answers with until cleared (test hook). */
    public static final Map<String, Object[]> failures = new HashMap<>();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATIONS;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGES;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH;
    }

    public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        if (context == null || sdkAppID <= 0) {
            return false;
        }
        this.sdkAppID = sdkAppID;
        return true;
    }

    public synchronized void unInitSDK() {
        sdkAppID = 0;
        loginUser = null;
    }

    public synchronized int getSdkAppID() {
        return sdkAppID;
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    public void logout(final V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
        }
        post(() -> callback.onSuccess());
    }

    public void callExperimentalAPI(final String api, final Object param, final V2TIMValueCallback<Object> callback) {
        experimentalCalls.add(new String[] {api, String.valueOf(param)});
        Object[] failure;
        synchronized (failures) {
            failure = failures.get(api);
        }
        if (failure != null) {
            error(callback, (Integer) failure[0], (String) failure[1]);
            return;
        }
        if ("pushLogin".equals(api)) {
            String userID;
            String appKey;
            try {
                JSONObject json = new JSONObject(String.valueOf(param));
                userID = json.optString("userID");
                appKey = json.optString("appKey");
            } catch (Exception e) {
                error(callback, ERR_INVALID_PARAMETERS, "invalid param");
                return;
            }
            synchronized (this) {
                if (sdkAppID <= 0) {
                    error(callback, ERR_SDK_NOT_INITIALIZED, "sdk not init");
                    return;
                }
                if (appKey.isEmpty()) {
                    error(callback, ERR_INVALID_PARAMETERS, "appKey is empty");
                    return;
                }
                // Without a user id the service hands out a registration id of its own.
                loginUser = userID.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : userID;
            }
            post(() -> callback.onSuccess(null));
            return;
        }
        if ("setOfflinePushInfo".equals(api) || "reportTUIComponentUsage".equals(api)
                || "reportPushSDKEvent".equals(api) || "reportOfflinePushEvent".equals(api)) {
            if (getLoginStatus() != V2TIM_STATUS_LOGINED) {
                error(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            post(() -> callback.onSuccess(null));
            return;
        }
        error(callback, ERR_INVALID_PARAMETERS, "unsupported api " + api);
    }

    void post(Runnable r) {
        main.post(r);
    }

    private void error(final V2TIMValueCallback<Object> callback, final int code, final String desc) {
        post(() -> callback.onError(code, desc));
    }

    // ---- test hooks: what the IM server would send ----

    /** The app's own IM login (not the push login). */
    public static synchronized void login(String userID) {
        INSTANCE.loginUser = userID;
    }

    /** A new message arrives: told to every advanced message listener. */
    public static void deliverMessage(final V2TIMMessage message) {
        for (final V2TIMAdvancedMsgListener l : MESSAGES.listeners) {
            INSTANCE.post(() -> l.onRecvNewMessage(message));
        }
    }

    /** A message is revoked by operatorUserID. */
    public static void revokeMessage(final String msgID, final String operatorUserID) {
        for (final V2TIMAdvancedMsgListener l : MESSAGES.listeners) {
            INSTANCE.post(() -> l.onRecvMessageRevoked(msgID, new V2TIMUserFullInfo(operatorUserID), ""));
        }
    }

    /** An experimental notify (e.g. "onRecvPushMessage", "onRevokePushMessage") to every SDK listener. */
    public static void experimentalNotify(final String key, final Object param) {
        for (final V2TIMSDKListener l : INSTANCE.sdkListeners) {
            INSTANCE.post(() -> l.onExperimentalNotify(key, param));
        }
    }

    /** The total unread count changes. */
    public static void setTotalUnreadCount(long count) {
        CONVERSATIONS.setTotalUnreadCount(count);
    }

    /** Makes api answer with an error (null code clears it). */
    public static void failApi(String api, Integer code, String desc) {
        synchronized (failures) {
            if (code == null) {
                failures.remove(api);
            } else {
                failures.put(api, new Object[] {code, desc});
            }
        }
    }

    /** Back to a fresh service. */
    public static void reset() {
        INSTANCE.unInitSDK();
        INSTANCE.sdkListeners.clear();
        experimentalCalls.clear();
        synchronized (failures) {
            failures.clear();
        }
        MESSAGES.listeners.clear();
        CONVERSATIONS.reset();
        OFFLINE_PUSH.reset();
    }

    /** The experimental calls made to api, their params in order. */
    public static List<String> callsTo(String api) {
        List<String> out = new ArrayList<>();
        for (String[] c : experimentalCalls) {
            if (c[0].equals(api)) {
                out.add(c[1]);
            }
        }
        return out;
    }
}
