/*
 * Connects the push module to the TUICore service and event bus. init stores this object as the
 * static instance, saves the context and current login user, initializes the manager
 * implementation, and then registers as service "TIMPushService" and as listener for four
 * login-state sub-events. When auto-registration is enabled, login events automatically unregister
 * or register push. The callback form of onCall passes named methods to the manager and turns
 * TIMPushCallback results into TUIServiceCallback codes and Bundles. The form without a callback
 * handles click intents, push payloads and click reports. Both forms return null on every path.
 */
package com.tencent.qcloud.tim.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TIMPushEntry extends ServiceInitializer implements ITUINotification, ITUIService {

    /**
     * Set only in init, so getInstance returns null until init has run.
     */
    private static        TIMPushEntry mInstance;
    /**
     * Filled by init, and later if still null, by getApplicationContext or the login-success
     * branch of onNotifyEvent.
     */
    public static Context mAppContext;

    public static final String TAG = TIMPushEntry.class.getSimpleName();

    /**
     * Taken once in init from the current login user; onNotifyEvent does not refresh it.
     */
    public String mUserId;

    public static TIMPushEntry getInstance() {
        return mInstance;
    }

    /**
     * This object is both the service and the listener for all four sub-keys under one event key;
     * onNotifyEvent matches the same strings, so a renamed key must change in both places.
     */
    private void initListener() {
        TUICore.registerService("TIMPushService", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserKickedOffline", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserSigExpired", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLoginSuccess", this);
        TUICore.registerEvent("eventLoginStateChanged", "eventSubKeyUserLogoutSuccess", this);
    }

    @Override
    public void init(Context context) {
        TIMPushLog.d(TAG, "init");
        mInstance = this;
        mAppContext = context;
        mUserId = V2TIMManager.getInstance().getLoginUser();

        // The manager is initialized before the listeners are registered, so any login event
        // delivered later reaches a manager that already has its context.
        TIMPushManagerImpl.getSharedInstance().initWithContext(mAppContext);
        initListener();
    }

    /**
     * If no context was stored, falls back to the initializer's own getContext and caches that
     * context's application context; returns null when both are absent.
     */
    public Context getApplicationContext() {
        if (mAppContext == null) {
            TIMPushLog.d(TAG, "appContext is null");
            if (getContext() != null) {
                mAppContext = getContext().getApplicationContext();
            }
        }
        return mAppContext;
    }

    @Override
    public void onNotifyEvent(String key, String subKey, Map<String, Object> anyData) {
        TIMPushLog.d(TAG, "onNotifyEvent key = " + key + "subKey = " + subKey);
        if ("eventLoginStateChanged".equals(key)) {
            // With auto-registration off, every login-state event is ignored and registration is
            // left to explicit calls.
            if (!TIMPushConfig.getInstance().getAutoRegisterPush()) {
                return;
            }

            // A kick-out, an expired signature and a logout all lead to an unregister; the empty
            // callback discards its result.
            if ("eventSubKeyUserKickedOffline".equals(subKey)
                    || "eventSubKeyUserSigExpired".equals(subKey)
                    || "eventSubKeyUserLogoutSuccess".equals(subKey)) {
                TIMPushManager.getInstance().unRegisterPush(new TIMPushCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg, Object data) {

                    }
                });
            } else if ("eventSubKeyUserLoginSuccess".equals(subKey)) {
                if (mAppContext == null) {
                    mAppContext = getContext().getApplicationContext();
                }
                // The login-success registration passes 0 and an empty string, the same arguments
                // as the registerTIMPush service call, and ignores the outcome.
                TIMPushManager.getInstance().registerPush(mAppContext, 0, "", new TIMPushCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg, Object data) {

                    }
                });
            }
        }
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, final TUIServiceCallback serviceCallback) {
        TIMPushLog.d(TAG, "onCall method callback = " + method);
        if (TextUtils.equals("registerTIMPush", method)) {
            Context context = null;
            // A null param is only logged, and registration still runs with a null context.
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_REGISTER_PUSH param is null");
            } else {
                context = (Context) param.get("context");
            }

            TIMPushManager.getInstance().registerPush(context, 0, "", new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (serviceCallback != null) {
                        String token = null;
                        // Success data that is not a String gives a null "token" entry; code 0
                        // with an empty message signals success to the caller.
                        if (data instanceof String) {
                            token = (String) data;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        serviceCallback.onServiceCallback(0, "", bundle);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    if (serviceCallback != null) {
                        // A failed registration reports no Bundle, while the background and
                        // foreground branches send an empty Bundle on both paths.
                        serviceCallback.onServiceCallback(errCode, errMsg, null);
                    }
                }
            });

        } else if (TextUtils.equals("doBackground", method)) {
            int appUnreadCount = 0;
            // The unread count defaults to 0 when param is null; otherwise the map must hold an
            // Integer under "appUnreadCountKey".
            if (param != null) {
                appUnreadCount = (Integer) param.get("appUnreadCountKey");
            }
            TIMPushManagerImpl.getSharedInstance().doBackground(appUnreadCount, new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (serviceCallback != null) {
                        serviceCallback.onServiceCallback(0, "", new Bundle());
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    if (serviceCallback != null) {
                        serviceCallback.onServiceCallback(errCode, errMsg, new Bundle());
                    }
                }
            });
        } else if (TextUtils.equals("doForeground", method)) {
            // The foreground call reads nothing from param.
            TIMPushManagerImpl.getSharedInstance().doForeground(new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (serviceCallback != null) {
                        serviceCallback.onServiceCallback(0, "", new Bundle());
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    if (serviceCallback != null) {
                        serviceCallback.onServiceCallback(errCode, errMsg, new Bundle());
                    }
                }
            });
        } else if (TextUtils.equals("reportPushMessageData", method)) {
            // A null param ends the call early with ERR_INVALID_PARAM (800000) sent to the
            // callback, and the manager is never reached.
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                if (serviceCallback != null) {
                    serviceCallback.onServiceCallback(TIMPushConstants.ERR_INVALID_PARAM, "param is null", null);
                }
                return null;
            }
            String url = (String) param.get("url");
            String pushId = (String) param.get("pushId");
            // These casts unbox, so "time" must map to a Long and "type" must map to an Integer.
            long time = (long) param.get("time");
            int type = (int) param.get("type");
            TIMPushLog.d(TAG, "url:" + url + ", pushID:" + pushId + ", type:" + type + ", time:" + time);
            TIMPushManagerImpl.getSharedInstance().reportOfflinePushEvent(url, pushId, type, time, new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (serviceCallback != null) {
                        // Both outcomes return a null Bundle, so the caller sees only the code and
                        // message.
                        serviceCallback.onServiceCallback(0, "", null);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    if (serviceCallback != null) {
                        serviceCallback.onServiceCallback(errCode, errMsg, null);
                    }
                }
            });
        } else if (TextUtils.equals("callPushMethod", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "param is null");
                if (serviceCallback != null) {
                    serviceCallback.onServiceCallback(TIMPushConstants.ERR_INVALID_PARAM, "param is null", null);
                }
                return null;
            }
            String subMethod = (String) param.get("callPushSubMethod");
            // Only this sub-method is handled; any other sub-method returns without calling the
            // callback.
            if (TextUtils.equals("disableRequestPostNotificationPermission", subMethod)) {
                boolean disable = (boolean) param.get("disable");
                // The config keeps an enable flag, so the value is inverted: disable=true calls
                // enableRequestPostNotificationPermission(false).
                TIMPushConfig.getInstance().enableRequestPostNotificationPermission(!disable);
                if (serviceCallback != null) {
                    serviceCallback.onServiceCallback(0, "", null);
                }
            }
        }
        return null;
    }


    @Override
    public Object onCall(String method, Map<String, Object> param) {
        TIMPushLog.d(TAG, "onCall method = " + method);
        if (TextUtils.equals("xiaomiClickIntent", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_XIAOMI_CLICK_INTENT param is null");
                return null;
            }
            // The intent goes to the same click handler that TIMPushOpenActivity uses, and the
            // context is resolved through the getApplicationContext fallback.
            Intent intent = (Intent) param.get("xiaomiClickIntentKey");
            TIMPushManagerImpl.getSharedInstance().handleNotificationClick(intent, getApplicationContext());
        } else if (TextUtils.equals("setPushMessageData", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_SET_PUSH_MESSAGE_DATA param is null");
                return null;
            }
            // The raw Map is passed on without checking its type or contents.
            Map map = (Map) param.get("pushMessageDataKey");
            TIMPushManagerImpl.getSharedInstance().receivePushMessage(map);
        } else if (TextUtils.equals("reportNotificationClicked", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_CALL_NOTIFICATION_CLICKED param is null");
                return null;
            }
            // Builds a one-item list: the push id comes from "clickExt", the time from
            // "pushEventTime" and the type from "pushEventType".
            List<OfflinePushEventItem> list = new ArrayList<>();
            OfflinePushEventItem item = new OfflinePushEventItem();
            // If a read or cast throws, the exception is logged and the item keeps the fields set
            // before the failure; it is still added and reported.
            try {
                item.setPushId((String) param.get("clickExt"));
                item.setEventTime((long) param.get("pushEventTime"));
                item.setEventType((int) param.get("pushEventType"));
            } catch (Exception e) {
                TIMPushLog.e(TAG, "METHOD_CALL_NOTIFICATION_CLICKED e = " + e);
            }
            list.add(item);
            TIMPushManagerImpl.getSharedInstance().reportOfflineEvents(list);
        }
        return null;
    }
}
