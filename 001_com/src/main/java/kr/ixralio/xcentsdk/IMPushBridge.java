/*
 * Connects the TIMPush SDK to a Cocos2d-x game through ExternalInterface routes and
 * Cocos2dxActivity environment values. install stores the current Activity weakly and registers
 * each handler under two route spellings. Each handler parses a JSON or scalar parameter, runs the
 * SDK call on that Activity's UI thread and answers the request id with a JSON reply built by
 * sendSuccess or sendError. registerForLoggedInUser and unregisterForLogout drive the same SDK
 * calls from env settings and report progress through env status keys rather than replies. One
 * static push listener, added lazily by ensureListener, forwards received, revoked and clicked
 * notifications as custom events. All state is static, and only install sets the Activity, so it
 * must run before any route or auto call can reach the SDK.
 */
package kr.ixralio.xcentsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushListener;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tim.push.TIMPushMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import kr.ixralio.externalinterface.ExternalInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IMPushBridge {
    private static final String TAG = "IMPushBridge";
    /**
     * Push config sent through the setPushConfig experimental API whenever the caller or env
     * supplies none or an empty one.
     */
    private static final String DEFAULT_PUSH_CONFIG = "{\"runningPlatform\":7}";
    /**
     * Set once by install so the route handlers are registered at most once per process; later
     * install calls only refresh the Activity.
     */
    private static boolean sInstalled;
    /**
     * Held weakly so this static field does not keep a finished Activity alive; getActivity can
     * therefore return null, and every caller checks for that.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);
    /**
     * The single listener registered with TIMPushManager; non-null means it was added
     * successfully, so ensureListener does not add it again.
     */
    private static TIMPushListener sListener;

    private IMPushBridge() {
    }

    /**
     * Only makes sure the push listener exists; the context is logged and otherwise unused, and no
     * Activity is stored, so routes still need install.
     */
    public static void init(Context context) {
        Log.i(TAG, "init requested context=" + (context == null ? "null" : context.getClass().getName()));
        ensureListener();
    }

    public static void install(Activity activity) {
        Log.i(TAG, "install requested activity=" + activityName(activity) + " installed=" + sInstalled);
        // The Activity reference is replaced even on a repeat call, so a recreated Activity
        // becomes the UI-thread target while the handlers stay as they are.
        if (activity != null)
            sActivity = new WeakReference<Activity>(activity);
        if (sInstalled) {
            Log.i(TAG, "install skipped: handlers already installed");
            return;
        }
        sInstalled = true;

        // Each route is registered under an "imPush" and an "impush" spelling, both bound to the
        // same handler, so callers may use either.
        setHandlers("xcent/imPushRegister", "xcent/impushRegister", IMPushBridge::handleRegister);
        setHandlers("xcent/imPushUnregister", "xcent/impushUnregister", IMPushBridge::handleUnregister);
        setHandlers("xcent/imPushGetRegistrationID", "xcent/impushGetRegistrationID", IMPushBridge::handleGetRegistrationID);
        setHandlers("xcent/imPushSetRegistrationID", "xcent/impushSetRegistrationID", IMPushBridge::handleSetRegistrationID);
        setHandlers("xcent/imPushForceUseFCM", "xcent/impushForceUseFCM", IMPushBridge::handleForceUseFCM);
        setHandlers("xcent/imPushDisablePostNotificationInForeground", "xcent/impushDisablePostNotificationInForeground", IMPushBridge::handleDisablePostNotificationInForeground);
        setHandlers("xcent/imPushCallExperimentalAPI", "xcent/impushCallExperimentalAPI", IMPushBridge::handleCallExperimentalAPI);

        Log.i(TAG, "ExternalInterface handlers installed");
        // Runs after the handlers are set, so a listener that failed to install earlier gets
        // another try on each first install.
        ensureListener();
        Log.i(TAG, "install complete listenerInstalled=" + (sListener != null));
    }

    /**
     * Registers push for a user who has just logged in, using settings from env values. Outcomes
     * are written to xcent.impush.register.status as "disabled", "skipped", "complete" or "error",
     * with details under register.error, because no caller is waiting for a reply.
     */
    public static void registerForLoggedInUser(String userID) {
        final String resolvedUserID = safe(userID);
        Log.i(TAG, "auto register requested registrationIDLen=" + resolvedUserID.length());
        // Records the incoming ID as the candidate before any checks, so diagnostics show it even
        // when registration is skipped.
        recordRegistrationIDInputForDiagnostics("auto register requested", resolvedUserID);
        if (!autoEnabled()) {
            Log.i(TAG, "auto register skipped: xcent.impush.enable=false");
            Cocos2dxActivity.setenv("xcent.impush.register.status", "disabled");
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "auto register skipped: activity is null");
            Cocos2dxActivity.setenv("xcent.impush.register.status", "skipped");
            Cocos2dxActivity.setenv("xcent.impush.register.error", "activity is null");
            return;
        }

        // Each env lookup takes the first non-blank value among its aliases in the order listed; a
        // missing or non-numeric app id yields 0, which the check below treats as not configured.
        final int sdkAppId = envInt("xcent.impush.sdk_app_id", "xcent.impush.sdkAppId", "impush.sdk_app_id", "impush.sdkAppId");
        final String appKey = envString("xcent.impush.app_key", "xcent.impush.appKey", "xcent.impush.secret_key", "xcent.impush.secretKey", "impush.app_key", "impush.appKey", "impush.secret_key", "impush.secretKey");
        if (sdkAppId <= 0 || appKey.length() == 0) {
            Log.w(TAG, "auto register skipped: sdkAppId/appKey not configured");
            Cocos2dxActivity.setenv("xcent.impush.register.status", "skipped");
            Cocos2dxActivity.setenv("xcent.impush.register.error", "sdkAppId/appKey not configured");
            return;
        }

        final String pushConfig = envString("xcent.impush.push_config", "xcent.impush.pushConfig", "impush.push_config", "impush.pushConfig");
        // Null means the env leaves the setting unset, and registerInternal then does not touch
        // the SDK's current value; a value such as "maybe" also parses to null.
        final Boolean disablePostNotificationInForeground = envOptionalBoolean(
                "xcent.impush.disable_post_notification_in_foreground",
                "xcent.impush.disablePostNotificationInForeground",
                "impush.disable_post_notification_in_foreground");
        final Boolean forceUseFCM = envOptionalBoolean(
                "xcent.impush.force_use_fcm",
                "xcent.impush.forceUseFCM",
                "xcent.impush.forceUseFCMPushChannel",
                "impush.force_use_fcm");
        final String envRegistrationID = envString("xcent.impush.registration_id", "xcent.impush.registrationID", "impush.registration_id", "impush.registrationID");
        // An explicit env registration ID wins over the login user ID; for example env "abc" with
        // user "u1" registers "abc", while an empty env value registers "u1".
        final String registrationID = envRegistrationID.length() > 0 ? envRegistrationID : resolvedUserID;
        Log.i(TAG, "auto register config sdkAppId=" + sdkAppId
                + " appKeyLen=" + appKey.length()
                + " pushConfigLen=" + pushConfig.length()
                + " disableForeground=" + nullableBoolean(disablePostNotificationInForeground)
                + " forceFcm=" + nullableBoolean(forceUseFCM)
                + " registrationIDLen=" + registrationID.length()
                + " registrationIDSource=" + (envRegistrationID.length() > 0 ? "env" : "login"));
        recordRegistrationIDInputForDiagnostics("auto register resolved", registrationID);

        // All SDK calls run on the UI thread; the values used inside are final copies taken on the
        // calling thread.
        activity.runOnUiThread(() -> {
            try {
                Log.i(TAG, "auto register dispatch on UI thread");
                registerInternal(activity, sdkAppId, appKey, pushConfig,
                        disablePostNotificationInForeground, forceUseFCM, registrationID,
                        new ResultSink() {
                            @Override
                            public void onSuccess(Object data) {
                                Cocos2dxActivity.setenv("xcent.impush.register.status", "complete");
                                Cocos2dxActivity.setenv("xcent.impush.register.error", "");
                                // Stores the ID this code asked for, not the one the SDK reports;
                                // queryRegistrationIDForDiagnostics below later overwrites it with
                                // the SDK's own value.
                                Cocos2dxActivity.setenv("xcent.impush.registration_id", registrationID);
                                try {
                                    // If the callback data cannot be turned into JSON, its plain
                                    // string form is stored instead, so the result key is always
                                    // written on success.
                                    Cocos2dxActivity.setenv("xcent.impush.register.result", String.valueOf(toJsonValue(data)));
                                } catch (JSONException ignored) {
                                    Cocos2dxActivity.setenv("xcent.impush.register.result", String.valueOf(data));
                                }
                                Log.i(TAG, "auto register success registrationIDLen=" + registrationID.length());
                                queryRegistrationIDForDiagnostics("auto register");
                            }

                            @Override
                            public void onError(int errorCode, String errorInfo, Object data) {
                                Cocos2dxActivity.setenv("xcent.impush.register.status", "error");
                                Cocos2dxActivity.setenv("xcent.impush.register.error", safe(errorInfo));
                                Log.w(TAG, "auto register failed: " + errorCode + " " + safe(errorInfo));
                            }
                        });
            } catch (Throwable t) {
                Throwable err = unwrap(t);
                Cocos2dxActivity.setenv("xcent.impush.register.status", "error");
                Cocos2dxActivity.setenv("xcent.impush.register.error", safe(err.getMessage()));
                Log.w(TAG, "auto register exception: " + err.getMessage(), err);
            }
        });
    }

    /**
     * Unregisters on logout when auto mode is on. Success sets status to "unregistered" and clears
     * the stored registration ID; failures only write xcent.impush.unregister.error and leave the
     * register status unchanged.
     */
    public static void unregisterForLogout() {
        if (!autoEnabled()) {
            Log.i(TAG, "auto unregister skipped: xcent.impush.enable=false");
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "auto unregister skipped: activity is null");
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                Log.i(TAG, "auto unregister requested on UI thread");
                getManager().unRegisterPush(new TIMPushCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        Cocos2dxActivity.setenv("xcent.impush.register.status", "unregistered");
                        Cocos2dxActivity.setenv("xcent.impush.registration_id", "");
                        Log.i(TAG, "auto unregister success");
                    }

                    @Override
                    public void onError(int errorCode, String errorInfo, Object data) {
                        Cocos2dxActivity.setenv("xcent.impush.unregister.error", safe(errorInfo));
                        Log.w(TAG, "auto unregister failed: " + errorCode + " " + safe(errorInfo));
                    }
                });
            } catch (Throwable t) {
                Throwable err = unwrap(t);
                Cocos2dxActivity.setenv("xcent.impush.unregister.error", safe(err.getMessage()));
                Log.w(TAG, "auto unregister exception: " + err.getMessage(), err);
            }
        });
    }

    /**
     * Wraps the handler in a fresh lambda for each route, so both spellings dispatch to the same
     * static method with the caller's request id, type and parameter.
     */
    private static void setHandlers(String primary, String secondary, Handler handler) {
        ExternalInterface.setHandler(primary, (qid, type, param) -> handler.run(qid, type, param));
        ExternalInterface.setHandler(secondary, (qid, type, param) -> handler.run(qid, type, param));
    }

    private static String activityName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }

    private static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * Turns a null singleton into an exception, so callers inside try blocks or runOnUiThread
     * report it as an error instead of failing with a NullPointerException.
     */
    private static TIMPushManager getManager() {
        TIMPushManager manager = TIMPushManager.getInstance();
        if (manager == null)
            throw new IllegalStateException("TIMPushManager.getInstance returned null");
        return manager;
    }

    /**
     * Validates the parameters on the calling thread and replies with code -1 at once on a missing
     * Activity, bad JSON, an sdkAppId that is zero or negative, or an empty appKey; only valid
     * requests are posted to the UI thread.
     */
    private static void handleRegister(long qid, String type, String param) {
        Log.i(TAG, "handler register requested qid=" + qid + " type=" + type);
        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "handler register failed: activity is null");
            sendError(qid, type, -1, "activity is null", null);
            return;
        }
        final JSONObject params;
        try {
            params = parseParams(param);
        } catch (JSONException e) {
            sendError(qid, type, -1, "invalid json params: " + e.getMessage(), null);
            return;
        }

        // Aliases are tried in order and the first present, non-null one decides; a non-numeric
        // value there yields 0 and so fails the check below.
        final int sdkAppId = optInt(params, 0, "sdkAppId", "sdk_app_id", "sdkappid", "sdk_appid");
        final String appKey = optString(params, "appKey", "app_key", "key", "secretKey", "secret_key");
        if (sdkAppId <= 0) {
            sendError(qid, type, -1, "sdkAppId is required", null);
            return;
        }
        if (appKey.length() == 0) {
            sendError(qid, type, -1, "appKey is required", null);
            return;
        }
        final String pushConfig = optString(params, "pushConfig", "push_config");
        // A present flag becomes a Boolean and an absent one stays null, so the SDK setting
        // changes only when the caller names it; a present but unreadable value such as "maybe"
        // becomes false.
        final Boolean disablePostNotificationInForeground = hasAny(params, "disablePostNotificationInForeground", "disable_post_notification_in_foreground")
                ? optBoolean(params, false, "disablePostNotificationInForeground", "disable_post_notification_in_foreground") : null;
        final Boolean forceUseFCM = hasAny(params, "forceUseFCM", "force_use_fcm", "forceUseFCMPushChannel", "force_use_fcm_push_channel")
                ? optBoolean(params, false, "forceUseFCM", "force_use_fcm", "forceUseFCMPushChannel", "force_use_fcm_push_channel") : null;
        final String registrationID = optString(params, "registrationID", "registration_id", "userID", "user_id");

        activity.runOnUiThread(() -> {
            try {
                Log.i(TAG, "handler register dispatch sdkAppId=" + sdkAppId
                        + " appKeyLen=" + appKey.length()
                        + " pushConfigLen=" + pushConfig.length()
                        + " disableForeground=" + nullableBoolean(disablePostNotificationInForeground)
                        + " forceFcm=" + nullableBoolean(forceUseFCM)
                        + " registrationIDLen=" + registrationID.length());
                registerInternal(activity, sdkAppId, appKey, pushConfig,
                        disablePostNotificationInForeground, forceUseFCM, registrationID,
                        new ResultSink() {
                            @Override
                            public void onSuccess(Object data) {
                                Log.i(TAG, "handler register success qid=" + qid);
                                // The diagnostic lookup is posted before the reply is sent, and
                                // its result lands only in env keys, not in this reply.
                                queryRegistrationIDForDiagnostics("handler register");
                                sendSuccess(qid, type, data);
                            }

                            @Override
                            public void onError(int errorCode, String errorInfo, Object data) {
                                Log.w(TAG, "handler register failed qid=" + qid + " code=" + errorCode + " message=" + safe(errorInfo));
                                sendError(qid, type, errorCode, errorInfo, data);
                            }
                        });
            } catch (Throwable t) {
                sendThrowable(qid, type, t);
            }
        });
    }

    /**
     * Applies optional settings and then registers. The order is: listener, push config,
     * foreground flag, FCM flag, registration ID, then registerPush. The config and ID calls use
     * silent callbacks, so their failures are only logged and never stop registration; the sink
     * receives only the registerPush result.
     */
    private static void registerInternal(Activity activity, int sdkAppId, String appKey,
            String pushConfig, Boolean disablePostNotificationInForeground,
            Boolean forceUseFCM, String registrationID, ResultSink sink) {
        Context context = activity;
        Log.i(TAG, "registerInternal start sdkAppId=" + sdkAppId
                + " appKeyLen=" + safe(appKey).length()
                + " pushConfigLen=" + safe(pushConfig).length()
                + " disableForeground=" + nullableBoolean(disablePostNotificationInForeground)
                + " forceFcm=" + nullableBoolean(forceUseFCM)
                + " registrationIDLen=" + safe(registrationID).length());
        ensureListener();
        // Null and empty config both fall back to the default, so setPushConfig is always called
        // before registering.
        String resolvedPushConfig = pushConfig == null || pushConfig.length() == 0 ? DEFAULT_PUSH_CONFIG : pushConfig;
        Log.i(TAG, "setPushConfig requested value=" + resolvedPushConfig);
        getManager().callExperimentalAPI("setPushConfig", resolvedPushConfig, createSilentCallback("setPushConfig"));
        if (disablePostNotificationInForeground != null) {
            Log.i(TAG, "disablePostNotificationInForeground requested value=" + disablePostNotificationInForeground);
            getManager().disablePostNotificationInForeground(disablePostNotificationInForeground);
        }
        if (forceUseFCM != null) {
            Log.i(TAG, "forceUseFCMPushChannel requested value=" + forceUseFCM);
            getManager().forceUseFCMPushChannel(forceUseFCM);
        }
        // An empty ID skips setRegistrationID entirely, leaving whatever ID the SDK already holds.
        if (registrationID != null && registrationID.length() > 0) {
            Log.i(TAG, "setRegistrationID requested len=" + registrationID.length());
            getManager().setRegistrationID(registrationID, createSilentCallback("setRegistrationID"));
        }
        // The application context is preferred for registerPush; the Activity itself is used only
        // when it has none.
        if (activity.getApplicationContext() != null)
            context = activity.getApplicationContext();
        Log.i(TAG, "registerPush requested context=" + context.getClass().getName());
        getManager().registerPush(context, sdkAppId, appKey, createCallback(sink));
    }

    /**
     * Takes no parameters; the SDK's unregister result, success or error, is sent back to the
     * caller unchanged through createCallback.
     */
    private static void handleUnregister(long qid, String type, String param) {
        Log.i(TAG, "handler unregister requested qid=" + qid + " type=" + type);
        runOnUiThread(qid, type, () -> getManager().unRegisterPush(createCallback(new ResultSink() {
            @Override
            public void onSuccess(Object data) {
                Log.i(TAG, "handler unregister success qid=" + qid);
                sendSuccess(qid, type, data);
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                Log.w(TAG, "handler unregister failed qid=" + qid + " code=" + errorCode + " message=" + safe(errorInfo));
                sendError(qid, type, errorCode, errorInfo, data);
            }
        })));
    }

    private static void handleGetRegistrationID(long qid, String type, String param) {
        Log.i(TAG, "handler getRegistrationID requested qid=" + qid + " type=" + type);
        runOnUiThread(qid, type, () -> getManager().getRegistrationID(createCallback(new ResultSink() {
            @Override
            public void onSuccess(Object data) {
                // A null result is logged and recorded as an empty ID, while the reply still
                // carries the original data, which sendSuccess omits when null.
                String registrationID = safe(data == null ? "" : String.valueOf(data));
                Log.i(TAG, "handler getRegistrationID success qid=" + qid + " valueLen=" + registrationID.length());
                recordRegistrationIDForDiagnostics("handler getRegistrationID", registrationID);
                sendSuccess(qid, type, data);
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                Log.w(TAG, "handler getRegistrationID failed qid=" + qid + " code=" + errorCode + " message=" + safe(errorInfo));
                sendError(qid, type, errorCode, errorInfo, data);
            }
        })));
    }

    /**
     * The ID may come from several keys, including "value", so a plain scalar parameter such as
     * "u1" (wrapped as {"value":"u1"}) works; with no key present, an empty ID is passed to the
     * SDK.
     */
    private static void handleSetRegistrationID(long qid, String type, String param) {
        final JSONObject params;
        try {
            params = parseParams(param);
        } catch (JSONException e) {
            sendError(qid, type, -1, "invalid json params: " + e.getMessage(), null);
            return;
        }
        final String registrationID = optString(params, "registrationID", "registration_id", "userID", "user_id", "value");
        Log.i(TAG, "handler setRegistrationID requested qid=" + qid + " type=" + type + " registrationIDLen=" + registrationID.length());
        runOnUiThread(qid, type, () -> getManager().setRegistrationID(registrationID, new TIMPushCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Log.i(TAG, "handler setRegistrationID success qid=" + qid);
                sendSuccess(qid, type, data);
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                Log.w(TAG, "handler setRegistrationID failed qid=" + qid + " code=" + errorCode + " message=" + safe(errorInfo));
                sendError(qid, type, errorCode, errorInfo, data);
            }
        }));
    }

    private static void handleForceUseFCM(long qid, String type, String param) {
        final JSONObject params;
        try {
            params = parseParams(param);
        } catch (JSONException e) {
            sendError(qid, type, -1, "invalid json params: " + e.getMessage(), null);
            return;
        }
        // Defaults to false, so an empty parameter or an unreadable value turns forced FCM off; a
        // bare true or 1 becomes {"value":...} and enables it.
        final boolean enable = optBoolean(params, false, "enable", "value", "forceUseFCM", "force_use_fcm");
        Log.i(TAG, "handler forceUseFCM requested qid=" + qid + " type=" + type + " enable=" + enable);
        runOnUiThread(qid, type, () -> {
            getManager().forceUseFCMPushChannel(enable);
            Log.i(TAG, "handler forceUseFCM applied qid=" + qid + " enable=" + enable);
            // The SDK method takes no callback, so success is replied as soon as the call returns
            // without throwing.
            sendSuccess(qid, type, null);
        });
    }

    private static void handleDisablePostNotificationInForeground(long qid, String type, String param) {
        final JSONObject params;
        try {
            params = parseParams(param);
        } catch (JSONException e) {
            sendError(qid, type, -1, "invalid json params: " + e.getMessage(), null);
            return;
        }
        // Same parsing as handleForceUseFCM: a missing or unreadable flag means false, so
        // notifications are not suppressed in the foreground.
        final boolean disable = optBoolean(params, false, "disable", "value", "disablePostNotificationInForeground", "disable_post_notification_in_foreground");
        Log.i(TAG, "handler disablePostNotificationInForeground requested qid=" + qid + " type=" + type + " disable=" + disable);
        runOnUiThread(qid, type, () -> {
            getManager().disablePostNotificationInForeground(disable);
            Log.i(TAG, "handler disablePostNotificationInForeground applied qid=" + qid + " disable=" + disable);
            sendSuccess(qid, type, null);
        });
    }

    /**
     * Passes any named experimental API through to the SDK; "api" or "name" is required, and the
     * argument is chosen by optExperimentalParam.
     */
    private static void handleCallExperimentalAPI(long qid, String type, String param) {
        final JSONObject params;
        try {
            params = parseParams(param);
        } catch (JSONException e) {
            sendError(qid, type, -1, "invalid json params: " + e.getMessage(), null);
            return;
        }
        final String api = optString(params, "api", "name");
        if (api.length() == 0) {
            sendError(qid, type, -1, "api is required", null);
            return;
        }
        // Resolved before posting, so the value's type is fixed at request time and shows up in
        // the log line below.
        final Object value = optExperimentalParam(params);
        Log.i(TAG, "handler callExperimentalAPI requested qid=" + qid + " type=" + type
                + " api=" + api + " paramType=" + (value == null ? "null" : value.getClass().getName()));
        runOnUiThread(qid, type, () -> getManager().callExperimentalAPI(api, value, createCallback(new ResultSink() {
            @Override
            public void onSuccess(Object data) {
                Log.i(TAG, "handler callExperimentalAPI success qid=" + qid + " api=" + api);
                sendSuccess(qid, type, data);
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                Log.w(TAG, "handler callExperimentalAPI failed qid=" + qid + " api=" + api + " code=" + errorCode + " message=" + safe(errorInfo));
                sendError(qid, type, errorCode, errorInfo, data);
            }
        })));
    }

    /**
     * Shared dispatcher for the simple routes: a missing Activity gets an immediate -1 reply, and
     * anything call throws synchronously on the UI thread becomes an error reply through
     * sendThrowable.
     */
    private static void runOnUiThread(long qid, String type, BridgeCall call) {
        Activity activity = getActivity();
        if (activity == null) {
            sendError(qid, type, -1, "activity is null", null);
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                sendThrowable(qid, type, t);
            }
        });
    }

    /**
     * Adapts a ResultSink to the SDK callback type, forwarding both outcomes with their data
     * unchanged.
     */
    private static TIMPushCallback<Object> createCallback(ResultSink sink) {
        return new TIMPushCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                sink.onSuccess(data);
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                sink.onError(errorCode, errorInfo, data);
            }
        };
    }

    /**
     * Callback for fire-and-forget SDK calls: both outcomes are only logged under the given name
     * and nothing is reported to a caller.
     */
    private static TIMPushCallback<Object> createSilentCallback(String name) {
        return new TIMPushCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Log.i(TAG, name + " success");
            }

            @Override
            public void onError(int errorCode, String errorInfo, Object data) {
                Log.w(TAG, name + " failed: " + errorCode + " " + safe(errorInfo));
            }
        };
    }

    /**
     * Posts the lookup to the UI thread when an Activity is known, and runs it on the current
     * thread otherwise, so it never fails just because the Activity is gone.
     */
    private static void queryRegistrationIDForDiagnostics(String source) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> queryRegistrationIDForDiagnosticsNow(source));
            return;
        }
        queryRegistrationIDForDiagnosticsNow(source);
    }

    /**
     * Writes get_registration_id.status "complete" with the value on success, or "error" with a
     * message on callback or synchronous failure.
     */
    private static void queryRegistrationIDForDiagnosticsNow(String source) {
        try {
            getManager().getRegistrationID(new TIMPushCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    String registrationID = safe(data == null ? "" : String.valueOf(data));
                    recordRegistrationIDForDiagnostics(source + " getRegistrationID", registrationID);
                }

                @Override
                public void onError(int errorCode, String errorInfo, Object data) {
                    Cocos2dxActivity.setenv("xcent.impush.get_registration_id.status", "error");
                    Cocos2dxActivity.setenv("xcent.impush.get_registration_id.error", safe(errorInfo));
                    Log.w(TAG, source + " getRegistrationID failed: " + errorCode + " " + safe(errorInfo));
                }
            });
        } catch (Throwable t) {
            Throwable err = unwrap(t);
            Cocos2dxActivity.setenv("xcent.impush.get_registration_id.status", "error");
            Cocos2dxActivity.setenv("xcent.impush.get_registration_id.error", safe(err.getMessage()));
            Log.w(TAG, source + " getRegistrationID exception: " + err.getMessage(), err);
        }
    }

    /**
     * Writes the SDK-reported ID both to the diagnostic value key and to
     * xcent.impush.registration_id, clearing any earlier lookup error.
     */
    private static void recordRegistrationIDForDiagnostics(String source, String registrationID) {
        final String value = safe(registrationID);
        Cocos2dxActivity.setenv("xcent.impush.get_registration_id.status", "complete");
        Cocos2dxActivity.setenv("xcent.impush.get_registration_id.error", "");
        Cocos2dxActivity.setenv("xcent.impush.get_registration_id.value", value);
        Cocos2dxActivity.setenv("xcent.impush.registration_id", value);
        Log.i(TAG, source + " registrationIDLen=" + value.length());
        // The full ID appears in the log and in a toast only when the matching env flags are set;
        // otherwise only its length is logged.
        if (shouldLogRegistrationID())
            Log.i(TAG, source + " registrationID(TEST_ONLY)=" + value);
        if (shouldToastRegistrationID())
            showRegistrationIDToast(value);
    }

    /**
     * Unlike recordRegistrationIDForDiagnostics, touches only the candidate key, so a requested ID
     * never overwrites the stored registered one.
     */
    private static void recordRegistrationIDInputForDiagnostics(String source, String registrationID) {
        final String value = safe(registrationID);
        Cocos2dxActivity.setenv("xcent.impush.registration_id.candidate", value);
        Log.i(TAG, source + " registrationIDLen=" + value.length());
        if (shouldLogRegistrationID())
            Log.i(TAG, source + " registrationID(TEST_ONLY)=" + value);
        if (shouldToastRegistrationID())
            showRegistrationIDToast(value);
    }

    /**
     * Read from env on every call, so the flag can be changed at run time; any alias set to a
     * true-like value enables it, and unset or unreadable values keep it off.
     */
    private static boolean shouldLogRegistrationID() {
        return envBoolean(false,
                "xcent.impush.log_registration_id",
                "xcent.impush.logRegistrationID",
                "xcent.impush.debug_registration_id",
                "xcent.impush.print_registration_id",
                "impush.log_registration_id",
                "impush.logRegistrationID");
    }

    private static boolean shouldToastRegistrationID() {
        return envBoolean(false,
                "xcent.impush.toast_registration_id",
                "xcent.impush.toastRegistrationID",
                "impush.toast_registration_id",
                "impush.toastRegistrationID");
    }

    private static void showRegistrationIDToast(final String registrationID) {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "registrationID toast skipped: activity is null");
            return;
        }
        // Toasts must be shown on the UI thread, so this posts even when already called from it;
        // the message carries the full ID.
        activity.runOnUiThread(() -> Toast.makeText(activity, "TIMPush regId: " + registrationID, Toast.LENGTH_LONG).show());
    }

    /**
     * Adds the listener once and keeps it for the process. If creating or adding it throws,
     * sListener is reset to null so a later init, install or registration tries again.
     */
    private static void ensureListener() {
        if (sListener != null) {
            Log.i(TAG, "TIMPush listener already installed");
            return;
        }
        try {
            Log.i(TAG, "TIMPush listener install start");
            sListener = new TIMPushListener() {
                @Override
                public void onRecvPushMessage(TIMPushMessage message) {
                    try {
                        // The listener turns each event into JSON, stores the latest one in an env
                        // key for polling, and raises a custom event for script code; a JSON error
                        // drops that event with only a log line.
                        JSONObject json = messageToJson(message);
                        String payload = json.toString();
                        Log.i(TAG, "onRecvPushMessage titleLen=" + json.optString("title").length()
                                + " extLen=" + json.optString("ext").length()
                                + " messageIDLen=" + json.optString("message_id").length());
                        Cocos2dxActivity.setenv("xcent.impush.last_message", payload);
                        ExternalInterface.runCustomEvent("xcent/imPushMessage", payload);
                    } catch (JSONException e) {
                        Log.w(TAG, "onRecvPushMessage json failed: " + e.getMessage());
                    }
                }

                @Override
                public void onRevokePushMessage(String messageID) {
                    try {
                        String safeMessageID = safe(messageID);
                        JSONObject json = new JSONObject();
                        // Both spellings of the id key are written, matching the message payload
                        // built by messageToJson.
                        json.put("message_id", safeMessageID);
                        json.put("messageID", safeMessageID);
                        String payload = json.toString();
                        Log.i(TAG, "onRevokePushMessage messageIDLen=" + safeMessageID.length());
                        Cocos2dxActivity.setenv("xcent.impush.last_revoke_message_id", safeMessageID);
                        ExternalInterface.runCustomEvent("xcent/imPushRevoke", payload);
                    } catch (JSONException e) {
                        Log.w(TAG, "onRevokePushMessage json failed: " + e.getMessage());
                    }
                }

                @Override
                public void onNotificationClicked(String ext) {
                    try {
                        String safeExt = safe(ext);
                        JSONObject json = new JSONObject();
                        json.put("ext", safeExt);
                        String payload = json.toString();
                        Log.i(TAG, "onNotificationClicked extLen=" + safeExt.length());
                        Cocos2dxActivity.setenv("xcent.impush.last_clicked_ext", safeExt);
                        ExternalInterface.runCustomEvent("xcent/imPushNotificationClicked", payload);
                    } catch (JSONException e) {
                        Log.w(TAG, "onNotificationClicked json failed: " + e.getMessage());
                    }
                }
            };
            getManager().addPushListener(sListener);
            Log.i(TAG, "TIMPush listener installed");
        } catch (Throwable t) {
            Throwable err = unwrap(t);
            Log.w(TAG, "TIMPush listener not installed: " + err.getMessage(), err);
            sListener = null;
        }
    }

    /**
     * Accepts an empty string, a JSON object or a bare scalar. For example, "" gives {}, and "42"
     * gives {"value":42}. Object text that fails to parse throws JSONException, which the handlers
     * report as invalid params.
     */
    private static JSONObject parseParams(String param) throws JSONException {
        String text = param == null ? "" : param.trim();
        if (text.length() == 0)
            return new JSONObject();
        if (text.startsWith("{"))
            return new JSONObject(text);
        // Non-object input is wrapped as {"value": <scalar>}
        JSONObject json = new JSONObject();
        json.put("value", decodeJsonScalar(text));
        return json;
    }

    /**
     * Parses the text as the single element of a JSON array so numbers, booleans and quoted
     * strings get their JSON types; if that fails the raw text is kept as a string.
     */
    private static Object decodeJsonScalar(String text) {
        try {
            JSONArray array = new JSONArray("[" + text + "]");
            return array.opt(0);
        } catch (JSONException ignored) {
            return text;
        }
    }

    /**
     * Returns the first present, non-null alias as text, or an empty string when none is present,
     * so callers can test length instead of checking for null.
     */
    private static String optString(JSONObject json, String... names) {
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (json.has(name) && !json.isNull(name)) {
                Object value = json.opt(name);
                return value == JSONObject.NULL ? "" : String.valueOf(value);
            }
        }
        return "";
    }

    /**
     * Only the first present alias is examined: a Number is truncated with intValue (1400.9 gives
     * 1400), a numeric string is parsed, and anything else returns the default without trying
     * later aliases.
     */
    private static int optInt(JSONObject json, int defaultValue, String... names) {
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (json.has(name) && !json.isNull(name)) {
                Object value = json.opt(name);
                if (value instanceof Number)
                    return ((Number)value).intValue();
                try {
                    return Integer.parseInt(String.valueOf(value));
                } catch (NumberFormatException ignored) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Unlike optInt, an alias whose value does not read as a boolean is skipped and the next alias
     * is tried; the default applies only when none reads.
     */
    private static boolean optBoolean(JSONObject json, boolean defaultValue, String... names) {
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (json.has(name) && !json.isNull(name)) {
                Boolean value = parseBooleanLike(json.opt(name));
                if (value != null)
                    return value;
            }
        }
        return defaultValue;
    }

    /**
     * Used to tell an absent flag from one that is present but false; a JSON null counts as
     * absent.
     */
    private static boolean hasAny(JSONObject json, String... names) {
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (json.has(name) && !json.isNull(name))
                return true;
        }
        return false;
    }

    /**
     * Picks the argument by fixed priority: paramStr, param_str, paramInt, param_int, then param,
     * else "". Objects and arrays under param are passed as JSON text; for example
     * {"param":{"a":1}} passes the string {"a":1}.
     */
    private static Object optExperimentalParam(JSONObject params) {
        if (params.has("paramStr") && !params.isNull("paramStr"))
            return params.optString("paramStr", "");
        if (params.has("param_str") && !params.isNull("param_str"))
            return params.optString("param_str", "");
        if (params.has("paramInt") && !params.isNull("paramInt"))
            return params.optInt("paramInt", 0);
        if (params.has("param_int") && !params.isNull("param_int"))
            return params.optInt("param_int", 0);
        if (params.has("param") && !params.isNull("param")) {
            Object value = params.opt("param");
            return value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value;
        }
        return "";
    }

    /**
     * Maps an argument array to JSON: empty or null gives null, one element gives that element's
     * value, and several give a JSON array in order.
     */
    private static Object serializeCallbackData(Object[] data) throws JSONException {
        if (data == null || data.length == 0)
            return null;
        if (data.length == 1)
            return toJsonValue(data[0]);
        JSONArray array = new JSONArray();
        for (int i = 0; i < data.length; i++)
            array.put(toJsonValue(data[i]));
        return array;
    }

    /**
     * Converts SDK results recursively. Maps become objects with stringified keys, byte arrays
     * become lowercase hex, and anything unknown becomes its toString. Map is tested before
     * Collection, and Collection before Iterable, so each value takes the most specific branch.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null)
            return JSONObject.NULL;
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number || value instanceof Boolean || value instanceof String)
            return value;
        if (value instanceof byte[])
            return bytesToHex((byte[])value);
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Object entryObject : ((Map<?, ?>)value).entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>)entryObject;
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            Collection<?> collection = (Collection<?>)value;
            for (Object item : collection) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            Iterable<?> iterable = (Iterable<?>)value;
            for (Object item : iterable)
                array.put(toJsonValue(item));
            return array;
        }
        if (value instanceof TIMPushMessage)
            return messageToJson((TIMPushMessage)value);
        return String.valueOf(value);
    }

    /**
     * A null message still yields all five keys as empty strings, so receivers can read fields
     * without checking for their presence.
     */
    private static JSONObject messageToJson(TIMPushMessage message) throws JSONException {
        JSONObject json = new JSONObject();
        if (message == null) {
            json.put("title", "");
            json.put("desc", "");
            json.put("ext", "");
            json.put("messageID", "");
            json.put("message_id", "");
            return json;
        }
        String title = reflectString(message, "title", "getTitle");
        String desc = reflectString(message, "desc", "getDesc");
        String ext = reflectString(message, "ext", "getExt");
        // Four accessor spellings are tried so the id is found whichever form the message class
        // exposes.
        String messageID = reflectString(message, "messageID", "messageId", "getMessageID", "getMessageId");
        json.put("title", title);
        json.put("desc", desc);
        json.put("ext", ext);
        json.put("messageID", messageID);
        json.put("message_id", messageID);
        return json;
    }

    /**
     * Tries each name first as a public no-argument method, then as a public field, returning the
     * first non-null value as text. Any lookup or call failure is ignored and the next candidate
     * is tried; if none works, the result is an empty string.
     */
    private static String reflectString(Object message, String... names) {
        Class<?> clazz = message.getClass();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            try {
                Method method = clazz.getMethod(name);
                Object value = method.invoke(message);
                if (value != null)
                    return String.valueOf(value);
            } catch (Throwable ignored) {
            }
        }
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            try {
                Field field = clazz.getField(name);
                Object value = field.get(message);
                if (value != null)
                    return String.valueOf(value);
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Gives "unset" for null so log lines can tell an untouched setting from an explicit false.
     */
    private static String nullableBoolean(Boolean value) {
        return value == null ? "unset" : String.valueOf(value.booleanValue());
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return out.toString();
    }

    /**
     * Auto mode is on unless the env explicitly says false, 0, no or off; an empty or unreadable
     * value such as "maybe" leaves it enabled.
     */
    private static boolean autoEnabled() {
        String value = envString("xcent.impush.enable", "impush.enable");
        if (value.length() == 0)
            return true;
        Boolean enabled = parseBooleanLike(value);
        return enabled == null || enabled.booleanValue();
    }

    private static String envString(String... names) {
        for (int i = 0; i < names.length; i++) {
            // Values are trimmed, so a setting of only spaces counts as unset and the next alias
            // is tried.
            String value = Cocos2dxActivity.getenv(names[i], "");
            if (value == null)
                continue;
            value = value.trim();
            if (value.length() > 0)
                return value;
        }
        return "";
    }

    private static int envInt(String... names) {
        String value = envString(names);
        if (value.length() == 0)
            return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Returns null both for an unset value and for text that does not read as a boolean, so
     * callers treat both as leaving the setting untouched.
     */
    private static Boolean envOptionalBoolean(String... names) {
        String value = envString(names);
        if (value.length() == 0)
            return null;
        return parseBooleanLike(value);
    }

    private static boolean envBoolean(boolean defaultValue, String... names) {
        String value = envString(names);
        if (value.length() == 0)
            return defaultValue;
        Boolean parsed = parseBooleanLike(value);
        return parsed == null ? defaultValue : parsed.booleanValue();
    }

    /**
     * Booleans pass through, while numbers are true when their int value is non-zero (2 is true,
     * 0.5 truncates to 0 and is false). Strings are matched case-insensitively after trimming, and
     * anything else gives null.
     */
    private static Boolean parseBooleanLike(Object value) {
        if (value instanceof Boolean)
            return (Boolean)value;
        if (value instanceof Number)
            return ((Number)value).intValue() != 0;
        if (value == null || value == JSONObject.NULL)
            return null;
        String text = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
        if ("true".equals(text) || "1".equals(text) || "yes".equals(text) || "on".equals(text))
            return true;
        if ("false".equals(text) || "0".equals(text) || "no".equals(text) || "off".equals(text))
            return false;
        return null;
    }

    /**
     * Only replaces a null throwable with a generic RuntimeException so callers can read
     * getMessage safely; a non-null throwable is returned unchanged.
     */
    private static Throwable unwrap(Throwable t) {
        return t == null ? new RuntimeException("unknown TIMPush error") : t;
    }

    /**
     * Reply shape is {"return_code":0,"return_message":"success"}, with the converted data copied
     * under both "data" and "value" when present. If conversion fails, the fixed success text is
     * sent without data, so the caller is still answered.
     */
    private static void sendSuccess(long qid, String type, Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put("return_code", 0);
            json.put("return_message", "success");
            Object jsonData = null;
            if (data != null) {
                jsonData = toJsonValue(data);
                json.put("data", jsonData);
                json.put("value", jsonData);
            }
            ExternalInterface.onInvocationResult(qid, type, json.toString());
        } catch (JSONException ignored) {
            ExternalInterface.onInvocationResult(qid, type, "{\"return_code\":0,\"return_message\":\"success\"}");
        }
    }

    /**
     * A null message becomes an empty string. If the data cannot be converted, the reply falls
     * back to code -1 with a serialization message, replacing the original code.
     */
    private static void sendError(long qid, String type, int returnCode, String returnMessage, Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put("return_code", returnCode);
            json.put("return_message", returnMessage == null ? "" : returnMessage);
            if (data != null)
                json.put("data", toJsonValue(data));
            ExternalInterface.onInvocationResult(qid, type, json.toString());
        } catch (JSONException ignored) {
            ExternalInterface.onInvocationResult(qid, type, "{\"return_code\":-1,\"return_message\":\"json serialization error\"}");
        }
    }

    private static void sendThrowable(long qid, String type, Throwable t) {
        // The message may be null, in which case sendError sends an empty return_message.
        sendError(qid, type, -1, unwrap(t).getMessage(), null);
    }

    /**
     * Matches the arguments ExternalInterface passes to a route handler: request id, route type
     * and raw parameter text.
     */
    private interface Handler {
        void run(long qid, String type, String param);
    }

    /**
     * Lets UI-thread bodies throw checked exceptions; runOnUiThread catches them and turns them
     * into error replies.
     */
    private interface BridgeCall {
        void run() throws Exception;
    }

    /**
     * Receives the outcome of an SDK call, so the auto flow and the route handlers can apply
     * different reporting to the same registerInternal path.
     */
    private interface ResultSink {
        void onSuccess(Object data);

        void onError(int errorCode, String errorInfo, Object data);
    }
}
