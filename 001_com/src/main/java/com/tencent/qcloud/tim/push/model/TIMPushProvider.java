/*
 * Wraps the V2TIMManager IM SDK so the push module has one object that initializes the SDK, logs
 * in, registers or clears the offline push token, reports usage and events, and fans incoming
 * push, revoke and click events out to registered TIMPushListener instances. Incoming messages
 * arrive by two routes, experimental SDK notifications and the advanced message listener, and both
 * end in dispatchRecvMessage. On the main thread, that method filters each message, builds a
 * TIMPushMessage for listeners and may post a local notification through NotificationBuilder while
 * the app is in the foreground. Notification clicks are held in pendingClickData and handed to
 * listeners, with timed retries on a main-looper Handler while none are registered.
 * addSdkListeners stamps initTime, which the click path uses to tell a launch-time click from a
 * later one. Most SDK calls relay their outcome to a TIMPushCallback through TIMPushUtils.
 */
package com.tencent.qcloud.tim.push.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.imsdk.common.IMContext;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMManagerExperimentImpl;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushListener;
import com.tencent.qcloud.tim.push.TIMPushMessage;
import com.tencent.qcloud.tim.push.components.ActivityLifecycleHandler;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.interfaces.IMEventListener;
import com.tencent.qcloud.tim.push.notification.NotificationBuilder;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TIMPushProvider {

    private final static String TAG = TIMPushProvider.class.getSimpleName();

    public static final long ZERO_LONG = 0;
    public static final long UI_COMPONENT_TYPE = 13;
    public static final long PUSH_COMPONENT_TYPE = 19;
    /**
     * A click more than this many milliseconds after addSdkListeners set initTime is delivered at
     * once instead of through the retry loop.
     */
    public static final long MAX_LAUNCH_INTERVAL_MS = 10000;

    // 触发点击回调的重试间隔和重试次数
    private static final int SHORT_DELAY_MS = 500;
    private static final int LONG_DELAY_MS = 1000;
    private static final int MAX_SHORT_NOTIFY_COUNT = 10; // 10 * 500ms = 5000ms
    /**
     * Caps the total retries, counting the ten short ones, so five more waits at LONG_DELAY_MS add
     * 5000 ms and listeners are awaited for about 10 s in all.
     */
    private static final int MAX_NOTIFY_COUNT = 15;

    // 消息同步来源
    private static final int SOURCE_SYNC_A = 5;
    /**
     * getMessageSource results equal to either value mark a message as synchronized; such messages
     * are only logged and never dispatched.
     */
    private static final int SOURCE_SYNC_B = 6;

    /**
     * A copy-on-write list, so each dispatch loop iterates a snapshot and listeners added or
     * removed during a callback don't disturb it.
     */
    private List<TIMPushListener> pushListeners = new CopyOnWriteArrayList<>();
    private V2TIMConversationListener conversationListener;
    private V2TIMAdvancedMsgListener advancedMsgListener;
    private V2TIMSDKListener experimentalListener;
    private Handler mainHandler;
    private Runnable notifyRunnable;

    /**
     * Zero means no SDK app ID is held: it starts at zero and logout resets it, so the next
     * initSdk won't uninitialize first.
     */
    private int sdkAppId = 0;

    /**
     * Click payload waiting for delivery; onNotificationClick stores "" for null, and
     * notifyClickListeners or the exhausted retry loop sets it back to null.
     */
    private String pendingClickData = null;
    /**
     * Set in addSdkListeners and stays 0 until then, so a click before it gives a launchingTime
     * equal to the wall clock, far above MAX_LAUNCH_INTERVAL_MS.
     */
    private long initTime = 0;
    private long clickTime = 0;
    /**
     * Counts reposts of notifyRunnable; reset to 0 by each scheduleNotificationClick and raised
     * only while no listener is registered.
     */
    private int retryCount = 0;

    /**
     * Registered by initSdk; its callbacks only log connection state and change nothing here.
     */
    private final V2TIMSDKListener connectionListener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnectSuccess() {
            TIMPushLog.d(TAG, "onConnectSuccess");
        }

        @Override
        public void onConnectFailed(int code, String error) {
            TIMPushLog.e(TAG, "onConnectFailed errCode = " + code + ", errMsg = " + error);
        }

        @Override
        public void onKickedOffline() {
            TIMPushLog.e(TAG, "onKickedOffline");
        }

        @Override
        public void onUserSigExpired() {
            TIMPushLog.e(TAG, "onUserSigExpired");
        }
    };

    /**
     * Null listeners are logged and ignored, and a listener already in the list is not added a
     * second time.
     */
    public void addPushListener(TIMPushListener listener) {
        if (listener == null) {
            TIMPushLog.e(TAG, "addPushMessageListener is null");
            return;
        }
        if (pushListeners.contains(listener)) {
            return;
        }
        pushListeners.add(listener);
    }

    public void removePushListener(TIMPushListener listener) {
        if (listener == null) {
            TIMPushLog.e(TAG, "removePushMessageListener is null");
            return;
        }
        pushListeners.remove(listener);
    }


    /**
     * 添加模块相关监听
     */
    public void addSdkListeners() {
        // Handles two experimental keys: "onRecvPushMessage" carries a V2TIMMessage and
        // "onRevokePushMessage" a JSONObject with messageID and userID; other keys are ignored.
        experimentalListener = new V2TIMSDKListener() {
            @Override
            public void onExperimentalNotify(String key, Object param) {
                if (TextUtils.equals(key, "onRecvPushMessage")) {
                    V2TIMMessage v2TIMMessage = (V2TIMMessage) param;
                    dispatchRecvMessage(v2TIMMessage);
                } else if (TextUtils.equals(key, "onRevokePushMessage")) {
                    // A wrong payload type or a missing field throws inside the try and is only
                    // logged, so no revoke is dispatched.
                    try {
                        JSONObject payload = (JSONObject) param;
                        String id = (String) payload.get("messageID");
                        String userID = (String) payload.get("userID");
                        TIMPushLog.d(TAG, "onRevokePushMessage id = " + id);
                        dispatchRevokeMessage(id, userID);
                    } catch (Exception e) {
                        TIMPushLog.e(TAG, "onRevokePushMessage e = " + e);
                    }
                }
            }
        };

        V2TIMManager.getInstance().addIMSDKListener(experimentalListener);

        // Every new message is checked for its source before dispatch; revokes go straight to
        // dispatchRevokeMessage.
        advancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                // The source is looked up asynchronously, so dispatch happens in this callback and
                // not in onRecvNewMessage itself.
                V2TIMManagerExperimentImpl.getInstance().callExperimentalAPI("getMessageSource", msg, new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Integer source = (Integer) o;
                        if (source == SOURCE_SYNC_A || source == SOURCE_SYNC_B) {
                            TIMPushLog.d(TAG, "synchrorized message：" + msg.toString());
                        } else {
                            dispatchRecvMessage(msg);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // When the source can't be read, the message is dispatched anyway rather
                        // than dropped.
                        TIMPushLog.e(TAG, "getMessageSource code = " + code + ", desc = " + desc);
                        dispatchRecvMessage(msg);
                    }
                });
            }

            @Override
            public void onRecvMessageRevoked(String msgID, V2TIMUserFullInfo operateUser, String reason) {
                TIMPushLog.d(TAG, "onRecvMessageRevoked id = " + msgID);
                dispatchRevokeMessage(msgID, operateUser.getUserID());
            }
        };

        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener);

        // Reference point for scheduleNotificationClick: launchingTime is measured from here.
        initTime = System.currentTimeMillis();
    }


    // 处理收到新消息
    private void dispatchRecvMessage(V2TIMMessage message) {
        // Work runs through IMContext.runOnMainThread, so listeners and notification handling see
        // messages on that thread.
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null == message) {
                    TIMPushLog.d(TAG, "message is null");
                    return;
                }
                // shouldNotifyForUser drops the message only when it is the login user's own and
                // the running platform is 2, 3 or 5.
                if (!shouldNotifyForUser(message.getSender())) {
                    TIMPushLog.d(TAG, "message is self and return");
                    return;
                }
                V2TIMOfflinePushInfo offlinePushInfo = message.getOfflinePushInfo();
                // A message with no offline push info, or with empty title, desc and ext, produces
                // neither a listener call nor a notification.
                if (offlinePushInfo == null || !isValidOfflinePushInfo(offlinePushInfo)) {
                    TIMPushLog.e(TAG, "offlinePushInfo is null");
                    return;
                }

                TIMPushMessage pushMessage = new TIMPushMessage();
                pushMessage.setTitle(offlinePushInfo.getTitle());
                pushMessage.setDesc(offlinePushInfo.getDesc());
                // The ext bytes become a String with the platform default charset.
                byte[] extList = offlinePushInfo.getExt();
                if (extList != null) {
                    pushMessage.setExt(new String(extList));
                }
                pushMessage.setMessageID(message.getMsgID());
                // Listeners are called before the self check below, so on other platforms a
                // self-sent message still reaches them.
                for (TIMPushListener listener : pushListeners) {
                    listener.onRecvPushMessage(pushMessage);
                }
                // Self-sent messages end here, so they never lead to a notification.
                if (TextUtils.equals(V2TIMManager.getInstance().getLoginUser(), message.getSender())) {
                    TIMPushLog.d(TAG, "message is self");
                    return;
                }

                // 仅当需要的时候才将消息推送到通知栏
                handleForegroundNotification(message);
            }
        });
    }

    /**
     * Acts only while ActivityLifecycleHandler.inForeground is true; with the app in the
     * background this method does nothing.
     */
    private void handleForegroundNotification(V2TIMMessage message) {
        if (ActivityLifecycleHandler.inForeground) {
            // A config value of 0 suppresses the notification in the foreground.
            if (TIMPushConfig.getInstance().canPostNotificationInForeground() == 0) {
                return;
            }
            if (TIMPushConfig.getInstance().canPostNotificationInForeground() == -1) {
                // With the value -1 the running scene decides: only scene 4 posts a notification,
                // and scene 6 is just logged.
                if (TIMPushConfig.getInstance().getRunningScene() == 4) {
                    queryPushMessageId(message);
                    return;
                }
                if (TIMPushConfig.getInstance().getRunningScene() == 6) {
                    TIMPushLog.d(TAG, "RUNNING_SCENE_IN_MIXED_APP");
                }
            } else if (TIMPushConfig.getInstance().canPostNotificationInForeground() == 1) {
                queryPushMessageId(message);
                return;
            } else {
                TIMPushLog.d(TAG, "invalid mShowNotificationInForeground");
                return;
            }
        }
    }

    // 处理撤回消息
    private void dispatchRevokeMessage(final String messageId, final String userId) {
        // Same main-thread hop and self filter as dispatchRecvMessage, but only the message ID is
        // passed to listeners.
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!shouldNotifyForUser(userId)) {
                    TIMPushLog.d(TAG, "revoke message is self and return");
                    return;
                }
                for (TIMPushListener listener : pushListeners) {
                    listener.onRevokePushMessage(messageId);
                }
            }
        });
    }

    /**
     * Forwards to the offline push manager's doForeground and relays the result to the callback.
     */
    public void enterForeground(TIMPushCallback callback) {
        TIMPushLog.d(TAG, "doForeground");
        V2TIMManager.getOfflinePushManager().doForeground(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TIMPushLog.d(TAG, "doForeground success");
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushLog.e(TAG, "doForeground err = " + code + ", desc = " + desc);
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    /**
     * unReadCount is passed unchanged to doBackground.
     */
    public void enterBackground(final int unReadCount, final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "doBackground");
        V2TIMManager.getOfflinePushManager().doBackground(unReadCount, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TIMPushLog.d(TAG, "doBackground success");
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushLog.e(TAG, "doBackground err = " + code + ", desc = " + desc);
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    /**
     * Reports PUSH_COMPONENT_TYPE with style 0; an exception while building the JSON is only
     * logged and the callback is not called.
     */
    public void reportComponentUsage(final TIMPushCallback callback) {
        try {
            JSONObject reportObj = new JSONObject();
            reportObj.put("UIComponentType", PUSH_COMPONENT_TYPE);
            reportObj.put("UIStyleType", ZERO_LONG);

            V2TIMManager.getInstance().callExperimentalAPI("reportTUIComponentUsage", reportObj.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    TIMPushLog.i(TAG, "reportTIMPushComponentUsage success");
                    TIMPushUtils.notifySuccess(callback, o);
                }

                @Override
                public void onError(int code, String desc) {
                    TIMPushLog.e(TAG, "reportTIMPushComponentUsage err = " + code + ", desc = " + desc);
                    TIMPushUtils.notifyError(callback, code, desc, null);
                }
            });
        } catch (Exception e) {
            TIMPushLog.i(TAG, "reportTIMPushComponentUsage exception = " + e);
        }
    }

    /**
     * Sends the notification bar state, the plugin version and the system language in one JSON
     * object through setOfflinePushInfo.
     */
    public void reportOfflinePushInfo(String componentVersion, int notificationState, String systemLanguage, final TIMPushCallback callback) {
        try {
            JSONObject reportObj = new JSONObject();
            reportObj.put("notification_bar_state", notificationState);
            reportObj.put("tim_push_plugin_version", componentVersion);
            reportObj.put("system_language", systemLanguage);

            V2TIMManager.getInstance().callExperimentalAPI("setOfflinePushInfo", reportObj.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    TIMPushLog.i(TAG, "reportTIMPushInfo success");
                    TIMPushUtils.notifySuccess(callback, o);
                }

                @Override
                public void onError(int code, String desc) {
                    TIMPushLog.e(TAG, "reportTIMPushInfo err = " + code + ", desc = " + desc);
                    TIMPushUtils.notifyError(callback, code, desc, null);
                }
            });
        } catch (Exception e) {
            TIMPushLog.i(TAG, "reportTIMPushInfo exception = " + e);
        }
    }

    /**
     * 上报离线推送事件
     */
    public void reportOfflinePushEvents(List<OfflinePushEventItem> reportEventItemList, final TIMPushCallback callback) {
        // Builds {"eventList":[{type,time,pushId},...]} with one object per item in list order; a
        // failure while building is only logged and the callback is not called.
        try {
            JSONArray eventArray = new JSONArray();
            for (OfflinePushEventItem eventItem : reportEventItemList) {
                JSONObject eventObject = new JSONObject();
                eventObject.put("type", eventItem.getEventType());
                eventObject.put("time", eventItem.getEventTime());
                eventObject.put("pushId", eventItem.getPushId());
                eventArray.put(eventObject);
            }

            JSONObject eventList = new JSONObject();
            eventList.put("eventList", eventArray);

            V2TIMManager.getInstance()
                    .callExperimentalAPI("reportOfflinePushEvent", eventList.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    TIMPushLog.i(TAG, "reportOfflinePushEvent success");
                    TIMPushUtils.notifySuccess(callback, o);
                }

                @Override
                public void onError(int code, String desc) {
                    TIMPushLog.e(TAG, "reportOfflinePushEvent err = " + code + ", desc = " + desc);
                    TIMPushUtils.notifyError(callback, code, desc, null);
                }
            });
        } catch (Exception e) {
            TIMPushLog.i(TAG, "reportOfflinePushEvent exception = " + e);
        }
    }

    /**
     * 上报事件数据
     */
    public void reportPushSdkEvent(long eventID, long eventCode, long eventResult, String eventMessage, String moreMessage,
                                   String extensionMessage, final TIMPushCallback callback) {
        // Packs the six event fields into one JSON object under snake_case keys and sends it
        // through reportPushSDKEvent.
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("event_id", eventID);
            eventObject.put("event_code", eventCode);
            eventObject.put("event_result", eventResult);
            eventObject.put("event_message", eventMessage);
            eventObject.put("more_message", moreMessage);
            eventObject.put("extension_message", extensionMessage);

            V2TIMManager.getInstance()
                    .callExperimentalAPI("reportPushSDKEvent", eventObject.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    TIMPushLog.i(TAG, "reportPushSDKEvent success");
                    TIMPushUtils.notifySuccess(callback, o);
                }

                @Override
                public void onError(int code, String desc) {
                    TIMPushLog.e(TAG, "reportPushSDKEvent err = " + code + ", desc = " + desc);
                    TIMPushUtils.notifyError(callback, code, desc, null);
                }
            });
        } catch (Exception e) {
            TIMPushLog.i(TAG, "reportPushSDKEvent exception = " + e);
        }
    }

    //=============================================================================================
    //================================离线推送模块===================================================
    //=============================================================================================

    public boolean initSdk(Context context, int sdkAppID) {
        // Re-initializing with a different app ID first uninitializes the SDK; the same ID, or a
        // held ID of 0, goes straight to initSDK.
        if (this.sdkAppId != 0) {
            if (sdkAppID != this.sdkAppId) {
                V2TIMManager.getInstance().unInitSDK();
            }
        }
        this.sdkAppId = sdkAppID;
        // Added on every call; the boolean returned is initSDK's result.
        V2TIMManager.getInstance().addIMSDKListener(connectionListener);

        V2TIMSDKConfig config = new V2TIMSDKConfig();
        return V2TIMManager.getInstance().initSDK(context, sdkAppID, config);
    }

    public void loginPush(String userID, String appKey, final TIMPushCallback callback) {
        // A non-empty userID that matches the current login user succeeds at once without calling
        // pushLogin.
        if (TextUtils.equals(userID, V2TIMManager.getInstance().getLoginUser()) && !TextUtils.isEmpty(userID)) {
            TIMPushLog.d(TAG, "already login");
            TIMPushUtils.notifySuccess(callback, null);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userID);
            jsonObject.put("appKey", appKey);

            V2TIMManager.getInstance()
                    .callExperimentalAPI("pushLogin", jsonObject.toString(), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    TIMPushLog.d(TAG, "pushLogin success");
                    TIMPushUtils.notifySuccess(callback, null);
                }

                @Override
                public void onError(int code, String desc) {
                    TIMPushLog.e(TAG, "pushLogin code = " + code + ", desc = " + desc);
                    TIMPushUtils.notifyError(callback, code, desc, null);
                }
            });
        } catch (Exception e) {
            // Reached only when building the JSON throws; the callback gets this fixed code with
            // the exception text.
            TIMPushUtils.notifyError(callback, 800004, "connect failed: " + e, null);
        }
    }

    public void logout(final TIMPushCallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Clearing the app ID together with unInitSDK lets the next initSdk start from
                // scratch.
                sdkAppId = 0;
                V2TIMManager.getInstance().unInitSDK();
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    public String getLoginUserId() {
        return V2TIMManager.getInstance().getLoginUser();
    }

    public boolean isLoggedIn() {
        // 1 表示已登录
        return V2TIMManager.getInstance().getLoginStatus() == 1;
    }

    /**
     * Replaces the stored conversationListener; the callback forwards total unread count changes
     * when imEventListener is non-null.
     */
    public void addIMEventListener(final IMEventListener imEventListener) {
        conversationListener = new V2TIMConversationListener() {
            @Override
            public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
                if (imEventListener != null) {
                    imEventListener.onTotalUnreadMessageCountChanged(totalUnreadCount);
                }
            }
        };

        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    /**
     * Removes the listener currently held in conversationListener.
     */
    public void removeConversationListener2(){
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
    }

    public void setOfflinePushConfig2(String pushToken, long bussinessId, final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "setOfflinePushConfig businessID = " + bussinessId + " pushToken = " + pushToken);
        // Neither check stops the call: an invalid business ID or token is logged and the config
        // is still sent.
        if (bussinessId <= 0) {
            TIMPushLog.e(TAG, "setOfflinePushConfig invalid businessID!");
        }

        if (TextUtils.isEmpty(pushToken)) {
            TIMPushLog.e(TAG, "setOfflinePushConfig invalid pushToken!");
        }

        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(bussinessId, pushToken);

        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TIMPushLog.d(TAG, "setOfflinePushToken success");
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushLog.e(TAG, "setOfflinePushToken errcode = " + code + " desc = " + desc);
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    public void unregisterPush(final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "unRegisterPush");
        // Passing null as the config is what unregisters push here.
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(null, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                TIMPushLog.d(TAG, "unRegisterPush success");
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushLog.e(TAG, "unRegisterPush err code = " + code + " desc = " + desc);
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    public void onNotificationClick(final String data) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, the same thread as the retry runnable, so clickTime,
                // pendingClickData and retryCount are changed only there.
                clickTime = System.currentTimeMillis();
                if (data == null) {
                    pendingClickData = "";
                } else {
                    pendingClickData = data;
                }
                scheduleNotificationClick();
            }
        });
    }

    /**
     * 过滤间隔过久的点击事件
     * 通过在主线程的定时调度对启动过程的通知重试进行调度
     */
    public void scheduleNotificationClick() {
        // Each call restarts counting and cancels any runnable already queued, so a second click
        // replaces the first before it is delivered.
        retryCount = 0;
        // Example: addSdkListeners at t and a click at t+3000 gives 3000, which takes the retry
        // path; a click at t+12000 gives 12000 and notifies at once.
        long launchingTime = clickTime - initTime;
        TIMPushLog.d(TAG, "notifyNotificationClicked launchingTime:" + launchingTime);
        if (mainHandler != null && notifyRunnable != null) {
            mainHandler.removeCallbacks(notifyRunnable);
        }

        if (launchingTime > MAX_LAUNCH_INTERVAL_MS) {
            notifyClickListeners();
            return;
        }

        // A fresh runnable each time; it is posted with no delay, so its first run comes on the
        // next main-loop turn.
        mainHandler = new Handler(Looper.getMainLooper());
        notifyRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace with no listeners: runs at retryCount 0 to 9 repost after 500 ms (5000
                // ms), runs at 10 to 14 repost after 1000 ms (5000 ms), and the run at 15 gives
                // up.
                if (retryCount < MAX_SHORT_NOTIFY_COUNT) {
                    retryNotifyDelayed(SHORT_DELAY_MS);
                    return;
                }
                if (retryCount < MAX_NOTIFY_COUNT) {
                    retryNotifyDelayed(LONG_DELAY_MS);
                    return;
                }
                TIMPushLog.d(TAG, "exceed MAX_NOTIFY_NOTIFICATION_COUNT");
                // After the retries run out the click is dropped, so a listener added later never
                // sees it.
                pendingClickData = null;
                mainHandler.removeCallbacks(this);
            }
        };
        mainHandler.postDelayed(notifyRunnable, 0);
    }

    // 尚无监听时延迟重试，否则立即回调点击事件
    private void retryNotifyDelayed(long delay) {
        // Only an empty listener list triggers another wait; once any listener exists the click is
        // delivered at once and the runnable is cancelled.
        if (pushListeners.size() == 0) {
            retryCount++;
            mainHandler.postDelayed(notifyRunnable, delay);
            return;
        }
        notifyClickListeners();
        mainHandler.removeCallbacks(notifyRunnable);
    }

    private void notifyClickListeners() {
        TIMPushLog.d(TAG, "notifyNotificationClicked = " + pendingClickData);
        // All listeners get the same copy of the payload; the field is cleared only after the
        // loop, when each listener has been called.
        String copy = new String(pendingClickData);
        for (TIMPushListener listener : pushListeners) {
            listener.onNotificationClicked(copy);
        }
        pendingClickData = null;
    }

    /**
     * The Long count from the conversation manager is passed as the callback's success data.
     */
    public void getTotalUnreadCount(final TIMPushCallback callback) {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long count) {
                TIMPushUtils.notifySuccess(callback, count);
            }

            @Override
            public void onError(int code, String desc) {
                TIMPushUtils.notifyError(callback, code, desc, null);
            }
        });
    }

    private boolean isValidOfflinePushInfo(V2TIMOfflinePushInfo offlinePushInfo) {
        // Invalid only when title, desc and ext are all empty; for example, title "" with desc ""
        // and ext null fails, while a title of "a" alone passes.
        if (TextUtils.isEmpty(offlinePushInfo.getDesc()) && TextUtils.isEmpty(offlinePushInfo.getTitle())
                && (offlinePushInfo.getExt() == null || offlinePushInfo.getExt().length == 0)) {
            TIMPushLog.d(TAG, "invalid offlinePushInfo");
            return false;
        }
        return true;
    }

    private void queryPushMessageId(final V2TIMMessage message) {

        final V2TIMOfflinePushInfo offlinePushInfo = message.getOfflinePushInfo();
        // Messages that disable push are skipped, so no notification is shown for them.
        if (offlinePushInfo == null || offlinePushInfo.isDisablePush()) {
            TIMPushLog.d(TAG, "v2TIMOfflinePushInfo is null or disable");
            return;
        }

        V2TIMManagerExperimentImpl.getInstance().callExperimentalAPI("getPushMessageID", message, new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object id) {
                showOfflineNotification(offlinePushInfo, (String) id);
            }

            @Override
            public void onError(int code, String desc) {
                // On failure the notification is still shown, with "" as its push message ID.
                TIMPushLog.e(TAG, "getPushMessageID code = " + code + ", desc = " + desc);
                showOfflineNotification(offlinePushInfo, "");
            }
        });
    }

    /**
     * Packs the push fields into the string map that NotificationBuilder.onPushMessage takes; the
     * fixed "online_message" entry is added on every call.
     */
    private void showOfflineNotification(V2TIMOfflinePushInfo v2TIMOfflinePushInfo, String pushMessageID) {
        Map<String, String> params = new HashMap<>();
        params.put("IMTitle", v2TIMOfflinePushInfo.getTitle());
        params.put("IMDesc", v2TIMOfflinePushInfo.getDesc());
        // clickExt carries the push message ID from queryPushMessageId, or "" when that lookup
        // failed.
        params.put("clickExt", pushMessageID);
        params.put("online_message", "online_message");
        byte[] extList = v2TIMOfflinePushInfo.getExt();
        if (extList != null) {
            params.put("ext", new String(extList));
        }
        String sound = v2TIMOfflinePushInfo.getAndroidSound();
        // IMSound is added only for a non-empty sound, and ext only when the bytes are non-null.
        if (!TextUtils.isEmpty(sound)) {
            params.put("IMSound", sound);
        }
        NotificationBuilder.getInstance().onPushMessage(params);
    }

    /**
     * Returns false only for the login user's own ID when the running platform is 2, 3 or 5; for
     * example, the login user on platform 4 gives true, as does any other user on platform 2.
     */
    private boolean shouldNotifyForUser(String userID) {
        boolean isSelfMessage = TextUtils.equals(V2TIMManager.getInstance().getLoginUser(), userID);
        long scene = TIMPushConfig.getInstance().getRunningPlatform();
        return !(isSelfMessage && (scene == 2L
                || scene == 5L
                || scene == 3L));
    }
}
