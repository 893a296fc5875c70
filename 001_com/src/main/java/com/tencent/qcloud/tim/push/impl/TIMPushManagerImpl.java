/*
 * Implements the push manager as a process-wide singleton that takes public calls, posts most of
 * them to the main thread through IMContext.runOnMainThread, and routes them to a TIMPushProvider,
 * a TokenLogic and the shared TIMPushConfig. Registration comes in two flows: with an app key, the
 * provider logs in before a token is requested; without one, the IM login must already exist. In
 * both flows the token ends in registerToken, which hands it to the provider and then fans the
 * result out to queued callbacks. Delivery statistics are reported at once and kept in
 * StatisticDataStorage when a report fails. initWithContext must run before anything that reads
 * appContext.
 */
package com.tencent.qcloud.tim.push.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.imsdk.common.IMContext;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.TIMPushListener;
import com.tencent.qcloud.tim.push.TIMPushManager;
import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.components.ActivityLifecycleHandler;
import com.tencent.qcloud.tim.push.components.HttpClient;
import com.tencent.qcloud.tim.push.components.StatisticDataStorage;
import com.tencent.qcloud.tim.push.components.TokenLogic;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.notification.NotificationBuilder;
import com.tencent.qcloud.tim.push.notification.NotificationClickProcessor;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIMPushManagerImpl extends TIMPushManager {
    private static final String TAG = "TIMPushManagerImpl";

    /**
     * Application context set by initWithContext; loadConfigFromAssets, reportInitEvents and the
     * notification helpers all read it, and until it is set statisticStorage stays null too.
     */
    private Context  appContext;
    /**
     * Last intent passed to handleNotificationClick; kept after the call returns.
     */
    private Intent   clickIntent;
    /**
     * Single provider shared by the lifecycle handler, the click processor and NotificationBuilder
     * once initWithContext has wired them to it.
     */
    private TIMPushProvider pushProvider = new TIMPushProvider();

    /**
     * Created in initWithContext; while it is null, saveOfflineEvents and the cached-event replay
     * in reportInitEvents do nothing.
     */
    private StatisticDataStorage statisticStorage;
    /**
     * In-memory event list that addOfflineEvents appends to; it is cleared on init and after a
     * successful replay in reportInitEvents.
     */
    private List<OfflinePushEventItem> offlineEventItems = new ArrayList<>();
    private ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();
    private NotificationClickProcessor notificationClickProcessor = new NotificationClickProcessor();
    private TokenLogic tokenLogic = new TokenLogic();

    /**
     * Device key filled during either registration flow and emptied again by initWithContext.
     */
    private String   deviceInfo = "";

    /**
     * Value from setRegistrationID; only registerWithAppKey reads it, where a non-empty value wins
     * over the IM login user.
     */
    private String   registrationId = "";
    /**
     * True only when the last loadConfigFromAssets read the asset and Gson parsed it without an
     * exception; in the app-key flow it decides whether a token is requested at all.
     */
    private boolean jsonConfigLoaded = false;
    /**
     * Asset name override; set from BuildConfig by initWithContext and from the setPushConfig
     * JSON, so a value set through setPushConfig before init is overwritten.
     */
    private String  customConfigFile;
    /**
     * One-shot value: handleGetNotificationExtInfo returns it once and then sets it to null.
     */
    private String  notificationExtInfo = "";
    /**
     * Collects the callbacks of the sdkAppId flow, registerTokenCallback those of the app-key
     * flow, so the two flows never notify each other's callers.
     */
    private TokenResultCallback initTokenCallback = new TokenResultCallback();
    private TokenResultCallback registerTokenCallback = new TokenResultCallback();

    /**
     * Holder idiom: MANAGER is built when the holder class is first initialised, which the JVM
     * does once and with locking, so every getInstance call returns the same object.
     */
    public static class TIMPushManagerImplHolder {
        private static final TIMPushManagerImpl MANAGER = new TIMPushManagerImpl();

        private TIMPushManagerImplHolder() {
        }

        public static TIMPushManagerImpl getInstance() {
            return MANAGER;
        }
    }

    /**
     * Entry point that the rest of the program uses to reach the singleton.
     */
    public static TIMPushManagerImpl getSharedInstance() {
        return TIMPushManagerImplHolder.getInstance();
    }

    @Override
    public void addPushListener(TIMPushListener listener) {
        // Posted to the main thread like the other public entry points, so listener list changes
        // are ordered with the other work queued there.
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushProvider.addPushListener(listener);
            }
        });
    }

    @Override
    public void callExperimentalAPI(String api, Object param, TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // All experimental APIs go through dispatchApi on the main thread; the result is
                // reported only through the callback, never returned.
                dispatchApi(api, param, callback);
            }
        });
    }

    @Override
    public void disablePostNotificationInForeground(boolean disable) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "disablePostNotificationInForeground disable = " + disable);
                // disable=true stores 0 and disable=false stores 1, so the stored value is the
                // opposite of the argument.
                if (disable) {
                    TIMPushConfig.getInstance().enablePostNotificationInForeground(0);
                } else {
                    TIMPushConfig.getInstance().enablePostNotificationInForeground(1);
                }
            }
        });
    }

    @Override
    public void forceUseFCMPushChannel(boolean enable) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "forceUseFCMPushChannel enable = " + enable);
                if (enable) {
                    // Forces channel id 2002, the same id registerToken checks before reporting
                    // the permission tip; disabling goes back to the id detected for the device.
                    TIMPushConfig.getInstance().setPushChannelId(2002);
                } else {
                    TIMPushConfig.getInstance().setPushChannelId(TIMPushUtils.detectPushChannelId());
                }
                // Changing the channel resets the token state, so a token tied to the old channel
                // id is not kept.
                tokenLogic.reset();
            }
        });
    }

    @Override
    public void getRegistrationID(TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Returns the provider's login user id, not the registrationId field set by
                // setRegistrationID; the callback always gets success, even when the id is empty.
                String registrationID = pushProvider.getLoginUserId();
                TIMPushLog.d(TAG,"getRegistrationID = " + registrationID);
                TIMPushUtils.notifySuccess(callback, registrationID);
            }
        });
    }

    @Override
    public void registerPush(final Context context, final int sdkAppId, final String appKey, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // registerWithAppKey falls back to registerWithSdkAppId when appKey is empty, so
                // both flows start here.
                registerWithAppKey(context, sdkAppId, appKey, callback);
            }
        });
    }

    @Override
    public void removePushListener(TIMPushListener listener) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushProvider.removePushListener(listener);
            }
        });
    }

    @Override
    public void setRegistrationID(final String registrationID, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG,"setRegistrationID = " + registrationID);
                // Only stored here; it takes effect at the next registerPush that has an app key,
                // because registerWithAppKey reads it when it picks the login id.
                registrationId = registrationID;
                TIMPushUtils.notifySuccess(callback, null);
            }
        });
    }

    @Override
    public void unRegisterPush(final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                unregisterPushSdk(callback);
            }
        });
    }

    /**
     * Resets the token state before the provider call, so it is gone even when unregistering
     * fails; only on success does the push status become -1, and the scene-4 flow also logs out
     * before the caller hears success.
     */
    private void unregisterPushSdk(final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "unRegisterPush");
        tokenLogic.reset();
        pushProvider.unregisterPush(new TIMPushCallback() {
            @Override
            public void onError(int errCode, String errMsg, Object data) {
                TIMPushUtils.notifyError(callback, errCode, errMsg, data);
            }
            @Override
            public void onSuccess(Object data) {
                TIMPushConfig.getInstance().setPushStatus(-1);
                // Scene 4 is written by registerWithAppKey after its login succeeds, so only that
                // flow gets the extra logout.
                if (TIMPushConfig.getInstance().getRunningScene() == 4) {
                    // 通过 appKey 注册的场景，执行登出操作
                    pushProvider.logout(new TIMPushCallback() {
                        @Override
                        public void onError(int errorCode, final String errorMessage, final Object data) {
                            TIMPushUtils.notifyError(callback, errorCode, errorMessage, data);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            TIMPushUtils.notifySuccess(callback, data);
                        }
                    });
                } else {
                    // Other scenes never logged in through the provider, so success is reported
                    // with no data.
                    TIMPushUtils.notifySuccess(callback, null);
                }
            }
        });
    }

    private void handleSetAppLanguage(Object param, TIMPushCallback callback) {
        // Needs a non-empty String; every failure path answers with error 800016, including an
        // exception thrown while the language is applied.
        if (param != null && param instanceof String) {
            String language = (String) param;
            if (TextUtils.isEmpty(language)) {
                TIMPushLog.e(TAG, "param is null");
                TIMPushUtils.notifyError(callback, 800016, "param is null", null);
                return;
            }
            try {
                TIMPushLog.d(TAG, "setAppLanguage :" + language);
                TIMPushUtils.setApplicationLanguage(language);
                TIMPushUtils.notifySuccess(callback, null);
            } catch (Exception e) {
                TIMPushLog.e(TAG, "setAppLanguage e = " + e);
                TIMPushUtils.notifyError(callback, 800016, "exception: " + e, null);
            }
        } else {
            TIMPushLog.e(TAG, "param is not string");
            TIMPushUtils.notifyError(callback, 800016, "param is not string", null);
        }
    }

    private void handleSetCustomBadgeNumber(Object param, TIMPushCallback callback) {
        // Needs an Integer: a Long or a String such as "3" is rejected with 800000. The number is
        // stored in the config before the badge helper runs, and that helper reports the outcome
        // to the callback.
        if (param != null && param instanceof Integer) {
            int badgeNumber = (int)param;
            TIMPushLog.d(TAG, "setCustomBadgeNumber :" + badgeNumber);
            TIMPushConfig.getInstance().setCustomBadgeNumber(badgeNumber);
            TIMPushUtils.setHuaweiBadge(appContext, badgeNumber, callback);
        } else {
            TIMPushLog.e(TAG, "param is not int");
            TIMPushUtils.notifyError(callback, 800000, "param is not int", null);
        }
    }

    /**
     * Each key is optional and applied in turn, so a failure after an earlier key leaves that key
     * applied. Example: {"runningPlatform":3,"enableBackupChannels":"x"} stores platform 3, then
     * getBoolean throws and the callback gets 800014.
     */
    private void handleSetPushConfig(Object param, TIMPushCallback callback) {
        if (param != null && param instanceof String) {
            String configJson = (String) param;
            if (TextUtils.isEmpty(configJson)) {
                TIMPushLog.e(TAG, "param is null");
                TIMPushUtils.notifyError(callback, 800014, "param is null", null);
                return;
            }
            try {
                TIMPushLog.d(TAG, "setPushConfig :" + configJson);
                JSONObject jsonObject = new JSONObject(configJson);
                if (jsonObject.has("runningPlatform")) {
                    long runningPlatform = jsonObject.getLong("runningPlatform");
                    TIMPushConfig.getInstance().setRunningPlatform(runningPlatform);
                }
                if (jsonObject.has("enableBackupChannels")) {
                    boolean enableBackupChannels = jsonObject.getBoolean("enableBackupChannels");
                    TIMPushConfig.getInstance().enableBackupChannels(enableBackupChannels);
                }
                if (jsonObject.has("customConfigFile")) {
                    // Takes effect at the next loadConfigFromAssets, which adds ".json" when it is
                    // missing.
                    customConfigFile = jsonObject.getString("customConfigFile");
                }
                TIMPushUtils.notifySuccess(callback, null);
            } catch (Exception e) {
                TIMPushLog.e(TAG, "setPushConfig e = " + e);
                TIMPushUtils.notifyError(callback, 800014, "exception: " + e, null);
            }
        } else {
            TIMPushLog.e(TAG, "param is not string");
            TIMPushUtils.notifyError(callback, 800014, "param is not string", null);
        }
    }

    /**
     * Path for a token obtained by the host app: the config is loaded and init events are reported
     * before the JSON is parsed, so those reports go out even when the token JSON turns out to be
     * bad.
     */
    private void handleSetPushToken(Object param, TIMPushCallback callback) {
        if (param != null && param instanceof String) {
            String configJson = (String) param;
            if (TextUtils.isEmpty(configJson)) {
                TIMPushLog.e(TAG, "param is null");
                TIMPushUtils.notifyError(callback, 800010, "param is null", null);
                return;
            }
            try {
                loadConfigFromAssets();
                reportInitEvents();
                JSONObject jsonObject = new JSONObject(configJson);
                // optLong gives 0 when businessID is missing, and a value of 0 or less is only
                // logged here; registerToken then replaces it with
                // TIMPushUtils.getCurrentBusinessId().
                long businessId = jsonObject.optLong("businessID");
                String token = jsonObject.optString("token");
                TIMPushLog.d(TAG, "setPushToken bussinessId = " + businessId + ", token = " + token);
                if (businessId <= 0) {
                    TIMPushLog.e(TAG, "invalid bussinessId " + businessId);
                }
                // Token is handed to TokenLogic before the provider call; an empty token still
                // reaches registerToken, which fails it with 800009 and so sets push status 1.
                tokenLogic.onTokenReceived(token);
                registerToken(businessId, token, new TIMPushCallback() {
                    @Override
                    public void onError(int errCode, String errMsg, Object data) {
                        // Push status 1 after a failed registration and 0 after a successful one,
                        // the same values TokenResultCallback writes.
                        TIMPushConfig.getInstance().setPushStatus(1);
                        TIMPushUtils.notifyError(callback, errCode, errMsg, data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        TIMPushConfig.getInstance().setPushStatus(0);
                        TIMPushUtils.notifySuccess(callback, data);
                    }
                });
            } catch (Exception e) {
                TIMPushLog.e(TAG, "setPushToken e = " + e);
                TIMPushUtils.notifyError(callback, 800010, "exception: " + e, null);
            }
        } else {
            TIMPushLog.e(TAG, "param is not string");
            TIMPushUtils.notifyError(callback, 800010, "param is not string", null);
        }
    }

    private void handleGetPushToken(Object param, final TIMPushCallback callback) {
        // A token that TokenLogic already holds is returned at once; otherwise the config is
        // loaded and a new request is made.
        String token = tokenLogic.getToken();
        if (TextUtils.isEmpty(token)) {
            loadConfigFromAssets();
            tokenLogic.requestToken(new TokenLogic.OnRequestTokenComplete() {
                @Override
                public void onComplete(final int errorCode, final String token, final Object data) {
                    // The request finishes asynchronously, so the result is posted back to the
                    // main thread before the caller is notified.
                    IMContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCode == 0 && !TextUtils.isEmpty(token)) {
                                TIMPushUtils.notifySuccess(callback, token);
                            } else {
                                // On failure the token argument is passed as the error message, so
                                // any text TokenLogic puts there reaches the caller.
                                TIMPushUtils.notifyError(callback, errorCode, token, data);
                            }
                        }
                    });
                }
            });
        } else {
            TIMPushUtils.notifySuccess(callback, token);
        }
    }

    private void handleGetPushChannelId(TIMPushCallback callback) {
        TIMPushUtils.notifySuccess(callback, TIMPushConfig.getInstance().getPushChannelId());
    }

    /**
     * With null the auto-register flag turns off; with a Boolean the flag is its negation (true
     * disables, false enables again); any other type gets 800011.
     */
    private void handleDisableAutoRegisterPush(Object param, TIMPushCallback callback) {
        if (param == null) {
            TIMPushLog.d(TAG, "disableAutoRegisterPush");
            TIMPushConfig.getInstance().setAutoRegisterPush(false);
            TIMPushUtils.notifySuccess(callback, null);
        } else if (param instanceof Boolean) {
            boolean enable = (boolean) param;
            TIMPushLog.d(TAG, "disableAutoRegisterPush " + enable);
            TIMPushConfig.getInstance().setAutoRegisterPush(!enable);
            TIMPushUtils.notifySuccess(callback, null);
        } else {
            TIMPushLog.e(TAG, "param is not Boolean");
            TIMPushUtils.notifyError(callback, 800011, "param is not Boolean", null);
        }
    }

    /**
     * Same rules as handleDisableAutoRegisterPush for the permission-request flag, with error code
     * 800012.
     */
    private void handleDisableRequestPostNotificationPermission(Object param, TIMPushCallback callback) {
        if (param == null) {
            TIMPushLog.d(TAG, "disableRequestPostNotificationPermission");
            TIMPushConfig.getInstance().enableRequestPostNotificationPermission(false);
            TIMPushUtils.notifySuccess(callback, null);
        } else if (param instanceof Boolean) {
            boolean enable = (boolean) param;
            TIMPushLog.d(TAG, "disableRequestPostNotificationPermission " + enable);
            TIMPushConfig.getInstance().enableRequestPostNotificationPermission(!enable);
            TIMPushUtils.notifySuccess(callback, null);
        } else {
            TIMPushLog.e(TAG, "param is not Boolean");
            TIMPushUtils.notifyError(callback, 800012, "param is not Boolean", null);
        }
    }

    private void handleCreateNotificationChannel(Object param, TIMPushCallback callback) {
        if (param != null && param instanceof String) {
            String channelParam = (String) param;
            if (TextUtils.isEmpty(channelParam)) {
                TIMPushLog.e(TAG, "param is null");
                TIMPushUtils.notifyError(callback, 800013, "param is null", null);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(channelParam);
                // optString gives "" for any missing key, so a partial JSON still reaches
                // createChannel, which then reports the outcome to the callback.
                String channelName = jsonObject.optString("channelName");
                String channelId = jsonObject.optString("channelID");
                String channelDesc = jsonObject.optString("channelDesc");
                String channelSound = jsonObject.optString("channelSound");
                NotificationBuilder.getInstance().createChannel(appContext, channelName, channelId, channelDesc, channelSound, callback);
            } catch (Exception e) {
                TIMPushLog.e(TAG, "createNotificationChannel e = " + e);
                TIMPushUtils.notifyError(callback, 800013, "exception: " + e, null);
            }
        } else {
            TIMPushLog.e(TAG, "param is not string");
            TIMPushUtils.notifyError(callback, 800013, "param is not string", null);
        }
    }

    /**
     * Reads the whole asset into one string, then keeps the object found under the app's package
     * name and the top-level "version". Example: {"version":"1","com.example.app":{...}} in an app
     * with that package name stores "1" and parses the inner object into a ConfigBean. Needs
     * appContext to be set.
     */
    private void loadConfigFromAssets() {
        String fileName = "timpush-configs.json";
        if (!TextUtils.isEmpty(customConfigFile)) {
            if (!customConfigFile.endsWith(".json")) {
                // customConfigFile itself is changed, so "myconf" becomes "myconf.json" for this
                // and every later load.
                customConfigFile += ".json";
            }
            fileName = customConfigFile;
        }
        String packageName = appContext.getPackageName();
        String jsonConfig = null;
        try {
            InputStreamReader isr = new InputStreamReader(appContext.getAssets().open(fileName), "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            reader.close();
            isr.close();
            JSONObject obj = new JSONObject(jsonString.toString());
            // A missing package key or a non-string version throws here; the catch only logs,
            // jsonConfig stays null, and the flag is set to false below.
            JSONObject packageObj = (JSONObject) obj.get(packageName);
            String version = (String) obj.get("version");
            TIMPushConfig.getInstance().setReadJsonVersion(version);
            jsonConfig = packageObj.toString();
        } catch(Exception e) {
            e.printStackTrace();
            TIMPushLog.e(TAG, "read json exception = " + e);
        }
        if (!TextUtils.isEmpty(jsonConfig)) {
            try {
                ConfigBean timPushConfigsBean = new Gson().fromJson(jsonConfig, ConfigBean.class);
                if (timPushConfigsBean != null) {
                    TIMPushConfig.getInstance().setRegisterConfigBean(timPushConfigsBean);
                } else {
                    TIMPushLog.e(TAG, "timPushConfigsBean is null");
                }
                // Set to true even when Gson returns null, since only an exception counts as a
                // failure.
                jsonConfigLoaded = true;
            } catch (Exception e) {
                jsonConfigLoaded = false;
                e.printStackTrace();
                TIMPushLog.e(TAG, "parse json exception = " + e);
            }
        } else {
            jsonConfigLoaded = false;
            TIMPushLog.e(TAG, "jsonConfig is null");
        }
    }

    /**
     * Initialises only once: a later call with a different context keeps the first appContext. It
     * returns false only when there is no stored context and the given one is null.
     */
    private boolean ensureContext(Context context) {
        if (appContext == null && context != null) {
            initWithContext(context.getApplicationContext());
        }
        return (appContext != null);
    }

    /**
     * appContext is set first because the components initialised after it read it. Running this
     * again clears the in-memory events and deviceInfo and builds a new StatisticDataStorage.
     */
    public void initWithContext(Context context) {
        appContext = context;
        activityLifecycleHandler.init(context, pushProvider);
        notificationClickProcessor.setPushProvider(pushProvider);
        tokenLogic.setContext(appContext);
        NotificationBuilder.getInstance().init(appContext, pushProvider);
        pushProvider.addSdkListeners();
        // Storage is created after the components are wired, so reportInitEvents and
        // saveOfflineEvents skip storage until this line has run.
        statisticStorage = new StatisticDataStorage(appContext);
        offlineEventItems.clear();
        deviceInfo = "";
        ((Application)appContext.getApplicationContext()).registerActivityLifecycleCallbacks(activityLifecycleHandler);
        // The channel id is set again from detection here, so a forced channel set before init
        // does not survive it.
        TIMPushConfig.getInstance().setContext(appContext);
        TIMPushConfig.getInstance().setPushChannelId(TIMPushUtils.detectPushChannelId());
        // The result is cast to String; when the BuildConfig class or field is missing,
        // getBuildConfigValue returns "" and the default asset name is used.
        customConfigFile = (String) getBuildConfigValue("custom_timpush_configs");
    }

    private Object getBuildConfigValue(String fieldName) {
        try {
            String packageName = appContext.getPackageName();
            if (TextUtils.equals("com.tencent.qcloud.tim.tuikit", packageName)) {
                // Demo 工程的 BuildConfig 位于 com.tencent.qcloud.tim.demo 包下
                packageName = "com.tencent.qcloud.tim.demo";
            }
            // Reflection on the app's generated BuildConfig; field.get(null) works because
            // BuildConfig constants are public static fields.
            Class<?> cls = Class.forName(packageName + ".BuildConfig");
            Field field = cls.getField(fieldName);
            Object config = field.get(null);
            return config;
        } catch (Exception e) {
            TIMPushLog.d(TAG, "getBuildConfigValue e = " + e);
        }
        return "";
    }

    /**
     * sdkAppId above 0 initialises the IM SDK first; 0 or less skips that step and relies on an
     * SDK that is already set up.
     */
    private void registerWithSdkAppId(final Context context, final int sdkAppId, final TIMPushCallback callback) {
        if (sdkAppId > 0) {
            TIMPushLog.d(TAG, "initSDK:" + sdkAppId);
            V2TIMManager.getInstance().initSDK(context, sdkAppId, new V2TIMSDKConfig());
        }
        int loginstate = V2TIMManager.getInstance().getLoginStatus();
        // This flow needs an existing IM login and checks it before the context, so a caller who
        // is not logged in gets 800001 even with a null context.
        if (loginstate != V2TIMManager.V2TIM_STATUS_LOGINED) {
            String errMsg = "not logined";
            int errCode = 800001;
            TIMPushLog.d(TAG,"errcode:" + errCode + "errMsg:" + errMsg);
            TIMPushUtils.notifyError(callback, errCode, errMsg, null);
            return;
        }
        if (!ensureContext(context)) {
            TIMPushLog.e(TAG, "invalid context");
            TIMPushUtils.notifyError(callback, 800000, "invalid context", null);
            return;
        }
        loadConfigFromAssets();
        // Scene 2 is set before reportInitEvents, so the report below sends plat "1".
        TIMPushConfig.getInstance().setRunningScene(2, V2TIMManager.getInstance().getLoginUser());
        deviceInfo = TIMPushUtils.getDeviceKey();
        TIMPushLog.d(TAG, "registerPush mDeviceInfo = " + deviceInfo);
        TIMPushLog.d(TAG, "push sdk version:8.8.7357, type:1, platform:" + TIMPushConfig.getInstance().getRunningPlatform()
                + ", scene:2");
        reportInitEvents();
        // Queued before the request, so concurrent registrations share one pending list and all
        // receive the same result.
        initTokenCallback.addCallback(callback);
        tokenLogic.requestToken(initTokenCallback);
    }

    /**
     * An empty appKey switches to the sdkAppId flow; otherwise sdkAppId must be above 0 (error
     * 800002) and the context must be valid (800000) before any state is touched.
     */
    private void registerWithAppKey(final Context context, final int sdkAppId, final String appKey, final TIMPushCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            registerWithSdkAppId(context, sdkAppId, callback);
            return;
        }
        if (sdkAppId <= 0) {
            String errMsg = "invalid sdkAppId:" + sdkAppId;
            int errCode = 800002;
            TIMPushLog.d(TAG,"errcode:" + errCode + "errMsg:" + errMsg);
            TIMPushUtils.notifyError(callback, errCode, "invalid sdkAppId", null);
            return;
        }
        if (!ensureContext(context)) {
            TIMPushLog.e(TAG, "invalid context");
            TIMPushUtils.notifyError(callback, 800000, "invalid context", null);
            return;
        }
        loadConfigFromAssets();
        if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
            // For platform 3 the process counts as in the foreground from registration on;
            // doBackground and doForeground switch the flag later.
            ActivityLifecycleHandler.inForeground = true;
        }
        deviceInfo = TIMPushUtils.getDeviceKey();
        TIMPushLog.d(TAG, "register push mDeviceInfo = " + deviceInfo);
        TIMPushLog.d(TAG, "push sdk version:8.8.7357, type:1, platform:" + TIMPushConfig.getInstance().getRunningPlatform()
                + ", scene:4");
        // Added before initSdk so that the 800003 failure below reaches this caller and any others
        // still pending.
        registerTokenCallback.addCallback(callback);
        boolean ret = pushProvider.initSdk(appContext, sdkAppId);
        if (!ret) {
            TIMPushLog.e(TAG, "initSDK failed");
            registerTokenCallback.onError(800003, "init failed", null);
            return;
        }
        // 这里有可能是由调用方设置过registrationId
        String userId = registrationId;
        // Picks the id: registrationId when set, else the IM login user. Example: registrationId
        // "" and login user "u1" give "u1"; with both empty, loginPush gets "".
        if (TextUtils.isEmpty(userId)) {
            String loginUser = V2TIMManager.getInstance().getLoginUser();
            if (!TextUtils.isEmpty(loginUser)) {
                TIMPushLog.d(TAG, "register with loginUserID: " + loginUser);
                userId = loginUser;
            }
        } else {
            TIMPushLog.d(TAG, "register registrationID: " + registrationId);
        }
        pushProvider.loginPush(userId, appKey, new TIMPushCallback(){
            @Override
            public void onSuccess(Object data) {
                // Scene 4 is set before reportInitEvents, so the report sends plat "2", and
                // unregisterPushSdk later knows to log out.
                TIMPushConfig.getInstance().setRunningScene(4, V2TIMManager.getInstance().getLoginUser());
                reportInitEvents();
                if (jsonConfigLoaded) {
                    tokenLogic.requestToken(registerTokenCallback);
                } else {
                    // Without a loaded config there is no token to ask for, so pending callers get
                    // success with an empty string.
                    registerTokenCallback.onSuccess("");
                }
                String registrationID = pushProvider.getLoginUserId();
                TIMPushLog.e(TAG, "Note: registrationID is " + registrationID);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data) {
                registerTokenCallback.onError(errorCode, errorMessage, data);
            }
        });
    }

    /**
     * Sends the offline-push info and component usage, then a type-1 event whose desc encodes the
     * scene: 6 gives "3", 4 gives "2" and anything else "1". Afterwards stored events are queried
     * and sent again.
     */
    private void reportInitEvents() {
        String systemLanguage = TIMPushUtils.getLocaleString();
        TIMPushLog.d(TAG, "systemLanguage: " + systemLanguage);
        //上报离线信息
        pushProvider.reportOfflinePushInfo("8.8.7357", TIMPushUtils.getNotificationPermissionState(appContext), systemLanguage, null);
        pushProvider.reportComponentUsage(null);
        String plat = "1";
        if (TIMPushConfig.getInstance().getRunningScene() == 6) {
            plat = "3";
        } else if (TIMPushConfig.getInstance().getRunningScene() == 4) {
            plat = "2";
        }
        reportEvent(1L, 1L, TIMPushConfig.getInstance().getRunningPlatform(),
                plat, TIMPushUtils.getModel(), TIMPushUtils.getUserAgent(), null);
        // 查询缓存上报
        if (statisticStorage == null) {
            return;
        }
        statisticStorage.queryAndReport(new TIMPushCallback() {
            @Override
            public void onError(int errCode, String errMsg, Object data) {
                TIMPushLog.e(TAG, "queryOfflineEventData errCode = " + errCode + ", errMsg = " + errMsg);
            }
            @Override
            public void onSuccess(Object data) {
                // An empty or null result ends here; only a non-empty list is sent to the
                // provider.
                if (data instanceof List<?>) {
                    List<OfflinePushEventItem> eventItemList = (List<OfflinePushEventItem>) data;
                    if (eventItemList == null || eventItemList.isEmpty()) {
                        TIMPushLog.d(TAG, "queryOfflineEventData is null");
                        return;
                    }
                    List<OfflinePushEventItem> cachedEvents = eventItemList;
                    pushProvider.reportOfflinePushEvents(cachedEvents, new TIMPushCallback() {
                        @Override
                        public void onError(int errCode, String errMsg, Object data) {
                            TIMPushLog.e(TAG, "reportOfflinePushEvent errCode = " + errCode + ", errMsg = " + errMsg);
                            // On failure the in-memory offlineEventItems list (not the queried
                            // list) is inserted with flag true, and only when it is not empty.
                            if (offlineEventItems.isEmpty()) {
                                return;
                            }
                            statisticStorage.insert(offlineEventItems, true, null);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // On success the queried events get status 1 and the in-memory list is
                            // emptied.
                            statisticStorage.updateStatus(cachedEvents, 1);
                            offlineEventItems.clear();
                        }
                    });
                } else {
                    TIMPushLog.e(TAG, "queryOfflineEventData invalid data");
                }
            }
        });
    }

    /**
     * Stops when permission requests are disabled in the config. Only API 33 and above has the
     * POST_NOTIFICATIONS runtime permission; below that nothing happens.
     */
    private void requestNotificationPermission() {
        if (!TIMPushConfig.getInstance().canRequestPostNotificationPermission()) {
            return;
        }
        // 检查Android 13通知栏权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int state = ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS);
            // A granted permission clears the stored denied flag, so a later revocation can
            // trigger the request again.
            if (state == PackageManager.PERMISSION_GRANTED) {
                TIMPushConfig.getInstance().setNotificationPermissionDenied(false);
                return;
            }
            // While the denied flag is set the request activity is not started again.
            if (TIMPushConfig.getInstance().getNotificationPermissionDenied()) {
                TIMPushLog.d(TAG, "requestNotificationPermission denied");
                return;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName(appContext.getPackageName(), "com.tencent.qcloud.tim.push.permission.PermissionRequestActivity");
                // Started from the application context, which is not an Activity, so Android
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } catch (Exception e) {
                TIMPushLog.d(TAG, "requestNotificationPermission exception = " + e);
            }
        }
    }

    /**
     * Passes the unread count to the provider and reports its result on the main thread; for
     * platform 3 the static inForeground flag becomes false only after success, so a failed call
     * leaves it unchanged.
     */
    public void doBackground(final int count, final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "doBackground，unreadCount= " + count);
                pushProvider.enterBackground(count, new TIMPushCallback() {
                    @Override
                    public void onError(final int errCode, final String errMsg, final Object c) {
                        IMContext.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TIMPushUtils.notifyError(callback, errCode, errMsg, c);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object data) {
                        IMContext.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TIMPushUtils.notifySuccess(callback, data);
                                if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
                                    ActivityLifecycleHandler.inForeground = false;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Mirror of doBackground: only after the provider succeeds does platform 3 set inForeground to
     * true.
     */
    public void doForeground(final TIMPushCallback callback) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TIMPushLog.d(TAG, "doForeground");
                pushProvider.enterForeground(new TIMPushCallback() {
                    @Override
                    public void onError(final int errCode, final String errMsg, final Object c) {
                        IMContext.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TIMPushUtils.notifyError(callback, errCode, errMsg, c);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object data) {
                        IMContext.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                TIMPushUtils.notifySuccess(callback, data);
                                if (TIMPushConfig.getInstance().getRunningPlatform() == 3L) {
                                    ActivityLifecycleHandler.inForeground = true;
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void receivePushMessage(final Map<String, String> pushData) {
        IMContext.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty map is logged and dropped, so NotificationBuilder only ever
                // receives data.
                if (pushData == null || pushData.isEmpty()) {
                    TIMPushLog.e(TAG, "receivePushMessage is null");
                } else {
                    NotificationBuilder.getInstance().onPushMessage(pushData);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread, unlike most public methods. The notification is removed before
     * the click is processed.
     */
    public void handleNotificationClick(Intent intent, Context context) {
        TIMPushLog.d(TAG, "clickNotification");
        clickIntent = intent;
        NotificationBuilder.getInstance().removeNotification(clickIntent);
        notificationClickProcessor.handleNotificationIntent(clickIntent, context);
    }

    // 上报离线推送事件，失败时缓存到本地
    public void reportOfflinePushEvent(String reportUrl, String pushId, int eventType, long eventSeconds, final TIMPushCallback callback) {
        // An empty pushId is rejected before anything is built or saved, so nothing is stored for
        // it.
        if (TextUtils.isEmpty(pushId)) {
            TIMPushLog.e(TAG, "pushID is null");
            TIMPushUtils.notifyError(callback, 800000, "pushID is null", null);
            return;
        }
        OfflinePushEventItem eventItem = new OfflinePushEventItem();
        eventItem.setPushId(pushId);
        eventItem.setEventTime(eventSeconds);
        eventItem.setEventType(eventType);
        // Status 0 marks an event that has not been reported yet; reportInitEvents changes it to 1
        // after a successful replay.
        eventItem.setStatus(0);
        final List<OfflinePushEventItem> eventItemList = new ArrayList<OfflinePushEventItem>();
        eventItemList.add(eventItem);
        if (TextUtils.isEmpty(reportUrl) || (!reportUrl.toLowerCase().startsWith("http") && !reportUrl.toLowerCase().startsWith("https"))) {
            TIMPushLog.e(TAG, "url is invalid.");
            saveOfflineEvents(eventItemList);
            TIMPushUtils.notifyError(callback, 800000, "url is invalid", null);
            return;
        }
        try {
            JSONArray eventArray = new JSONArray();
            for (OfflinePushEventItem tmpItem : eventItemList) {
                JSONObject item = new JSONObject();
                item.put("type", tmpItem.getEventType());
                item.put("time", tmpItem.getEventTime());
                item.put("pushId", tmpItem.getPushId());
                eventArray.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("eventList", eventArray);
            // Body shape: {"eventList":[{"type":..,"time":..,"pushId":..}]} with one entry.
            HttpClient.getInstance().post(reportUrl, null, json.toString(), new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {
                    TIMPushLog.i(TAG, "post success");
                    // this.onError calls the handler below, so an empty or non-string response
                    // also saves the event and reports 800017.
                    if (!(data instanceof String) || ((String) data).isEmpty()) {
                        this.onError(800017, "json is not a valid string.", null);
                        return;
                    }
                    try {
                        JSONObject reponse = new JSONObject((String) data);
                        final int code = reponse.optInt("code");
                        // Only a body code of 200 is success; any other code is reported as the
                        // error code, with the body message or a default text.
                        if (code == 200) {
                            TIMPushLog.i(TAG, "post final success.");
                            TIMPushUtils.notifySuccess(callback, null);
                        } else {
                            final String errMsg = reponse.optString("message", "Unknown business error");
                            this.onError(code, errMsg, null);
                        }
                    } catch (JSONException e) {
                        this.onError(800017, "json exception:" + e, null);
                    }
                }
                @Override
                public void onError(final int errCode, final String errMsg, final Object data) {
                    TIMPushLog.e(TAG, "post err = " + errCode + ", desc = " + errMsg);
                    // Every failure path in this method saves the event for a later replay by
                    // reportInitEvents.
                    saveOfflineEvents(eventItemList);
                    TIMPushUtils.notifyError(callback, errCode, errMsg, null);
                }
            });
        } catch (Exception e) {
            TIMPushLog.i(TAG, "post exception = " + e);
            saveOfflineEvents(eventItemList);
            TIMPushUtils.notifyError(callback, 800000, "post exception = " + e, null);
        }
    }

    /**
     * Appends to the in-memory list and gives the whole list to storage as its cache list; before
     * init only the in-memory list grows.
     */
    public void addOfflineEvents(List<OfflinePushEventItem> eventItemList) {
        offlineEventItems.addAll(eventItemList);
        if (statisticStorage != null) {
            statisticStorage.setCacheList(offlineEventItems);
        }
    }

    /**
     * Failed reports are saved for a later replay; success does nothing, and a null or empty list
     * is only logged.
     */
    public void reportOfflineEvents(List<OfflinePushEventItem> eventItemList) {
        if (eventItemList != null && !eventItemList.isEmpty()) {
            pushProvider.reportOfflinePushEvents(eventItemList, new TIMPushCallback() {
                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    saveOfflineEvents(eventItemList);
                }

                @Override
                public void onSuccess(Object data) {
                }
            });
            return;
        }
        TIMPushLog.e(TAG, "eventItemList null");
    }

    public void setNotificationExtInfo(String extInfo) {
        notificationExtInfo = extInfo;
    }

    /**
     * One-shot read: the value is returned once and then cleared, so a second call gets success
     * with null.
     */
    private void handleGetNotificationExtInfo(TIMPushCallback callback) {
        if (TextUtils.isEmpty(notificationExtInfo)) {
            TIMPushLog.d(TAG, "getNotificationExtInfo is null");
            TIMPushUtils.notifySuccess(callback, null);
            return;
        }
        TIMPushLog.d(TAG, "getNotificationExtInfo = " + notificationExtInfo);
        String res = new String(notificationExtInfo);
        notificationExtInfo = null;
        TIMPushUtils.notifySuccess(callback, res);
    }

    public void registerToken(long bussinessId, String token, TIMPushCallback callback) {
        // Refreshes the badge count and push state before the token is checked, so this happens
        // even when the token is empty. Without a custom badge the count comes from the provider,
        // and a Long result updates it; with one, the stored custom number is used.
        if (!activityLifecycleHandler.hasCustomBadge()) {
            pushProvider.getTotalUnreadCount(new TIMPushCallback() {
                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    activityLifecycleHandler.refreshPushState();
                }

                @Override
                public void onSuccess(Object data) {
                    if (data instanceof Long) {
                        long unreadCount = (Long) data;
                        activityLifecycleHandler.onUnreadCountChanged(unreadCount);
                    }
                    activityLifecycleHandler.refreshPushState();
                }
            });
        } else {
            activityLifecycleHandler.onUnreadCountChanged(TIMPushConfig.getInstance().getCustomBadgeNumber());
            activityLifecycleHandler.refreshPushState();
        }
        // An empty token fails with 800009 after the badge refresh has started.
        if (TextUtils.isEmpty(token)) {
            TIMPushLog.e(TAG, "token is empty");
            TIMPushUtils.notifyError(callback, 800009, "token is empty", null);
            return;
        }
        if (bussinessId <= 0) {
            // A businessId of 0 or less is replaced by the current one; TokenResultCallback always
            // passes 0, so its tokens use this default.
            bussinessId = TIMPushUtils.getCurrentBusinessId();
        }
        pushProvider.setOfflinePushConfig2(token, bussinessId, new TIMPushCallback(){
            @Override
            public void onSuccess(Object data) {
                IMContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is reported first with the token as data; the permission prompt
                        // and, for channel 2002, a type-4 event with the permission states come
                        // after.
                        TIMPushUtils.notifySuccess(callback, token);
                        requestNotificationPermission();
                        if (TIMPushConfig.getInstance().getPushChannelId() == 2002) {
                            // 检查是否有足够的权限
                            String permissionTip = "notificationEnabled:" + TIMPushUtils.getNotificationPermissionState(appContext)
                                    + "|floatPermission:" + TIMPushUtils.hasOverlayPermission() + "|bgStartPermission:" + TIMPushUtils.canStartActivityFromBackground();
                            TIMPushLog.d(TAG, permissionTip);
                            reportEvent(4L, 1L, 1L,
                                    permissionTip, TIMPushUtils.getModel(), TIMPushUtils.getUserAgent(), null);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data) {
                // On error the token goes back as data, so the caller still sees which token
                // failed.
                TIMPushUtils.notifyError(callback, errorCode, errorMessage, token);
            }
        });
    }

    /**
     * Wraps the provider callback so the caller gets null data on both success and error.
     */
    public void reportEvent(long type, long subType, long code, String desc, String model, String streamInfo, TIMPushCallback callback) {
        pushProvider.reportPushSdkEvent(type, subType, code, desc, model, streamInfo, new TIMPushCallback() {
            @Override
            public void onSuccess(Object data) {
                TIMPushUtils.notifySuccess(callback, null);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Object data) {
                TIMPushUtils.notifyError(callback, errorCode, errorMessage, null);
            }
        });
    }

    /**
     * Does nothing before initWithContext has created the storage, so events from that time are
     * lost.
     */
    public void saveOfflineEvents(List<OfflinePushEventItem> eventItemList) {
        if (statisticStorage != null) {
            statisticStorage.insert(eventItemList, false, null);
        }
    }

    /**
     * Matching is exact and case-sensitive; an empty api and any unknown name both give 800015.
     */
    private void dispatchApi(String api, Object param, TIMPushCallback callback) {
        if (TextUtils.isEmpty(api)) {
            TIMPushUtils.notifyError(callback, 800015, "invalid api", null);
            return;
        }
        if (TextUtils.equals("getNotificationExtInfo", api)) {
            handleGetNotificationExtInfo(callback);
            return;
        }

        if (TextUtils.equals("setPushToken", api)) {
            handleSetPushToken(param, callback);
            return;
        }
        if (TextUtils.equals("getPushToken", api)) {
            handleGetPushToken(param, callback);
            return;
        }
        if (TextUtils.equals("disableAutoRegisterPush", api)) {
            handleDisableAutoRegisterPush(param, callback);
            return;
        }
        if (TextUtils.equals("disableRequestPostNotificationPermission", api)) {
            handleDisableRequestPostNotificationPermission(param, callback);
            return;
        }
        if (TextUtils.equals("createNotificationChannel", api)) {
            handleCreateNotificationChannel(param, callback);
            return;
        }
        if (TextUtils.equals("setPushConfig", api)) {
            handleSetPushConfig(param, callback);
            return;
        }
        if (TextUtils.equals("getPushChannelId", api)) {
            handleGetPushChannelId(callback);
            return;
        }
        if (TextUtils.equals("setCustomBadgeNumber", api)) {
            handleSetCustomBadgeNumber(param, callback);
            return;
        }
        if (TextUtils.equals("setAppLanguage", api)) {
            handleSetAppLanguage(param, callback);
            return;
        }
        TIMPushUtils.notifyError(callback, 800015, "unsupported api", null);
    }


    // 异步获取TokenResult
    public class TokenResultCallback extends TIMPushCallback<Object> implements TokenLogic.OnRequestTokenComplete {
        /**
         * CopyOnWriteArrayList allows adds while a notify loop is iterating; each result is sent
         * to every queued callback, and the list is then cleared.
         */
        private List<TIMPushCallback> pendingCallbacks = new CopyOnWriteArrayList<TIMPushCallback>();

        /**
         * Called by TokenLogic. With errorCode 0 the token goes through registerToken with this
         * object as its callback, so the onSuccess and onError below fan out that result; any
         * other code fails all pending callers, with the token text as message.
         */
        @Override
        public void onComplete(final int errorCode, final String token, final Object data) {
            if (errorCode == 0) {
                registerToken(0, token, TokenResultCallback.this);
            } else {
                onError(errorCode, token, data);
            }
        }

        public void addCallback(TIMPushCallback callback) {
            pendingCallbacks.add(callback);
        }

        @Override
        public void onSuccess(final Object result) {
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Same status values as handleSetPushToken: 0 after success and 1 after error,
                    // written before callers are notified.
                    TIMPushConfig.getInstance().setPushStatus(0);
                    for (TIMPushCallback callback : pendingCallbacks) {
                        TIMPushUtils.notifySuccess(callback, result);
                    }
                    pendingCallbacks.clear();
                }
            });
        }

        @Override
        public void onError(final int errCode, final String errMsg, final Object data) {
            IMContext.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    TIMPushConfig.getInstance().setPushStatus(1);
                    for (TIMPushCallback callback : pendingCallbacks) {
                        // Error data is dropped and callers get null.
                        TIMPushUtils.notifyError(callback, errCode, errMsg, null);
                    }
                    pendingCallbacks.clear();
                }
            });
        }
    }
}
