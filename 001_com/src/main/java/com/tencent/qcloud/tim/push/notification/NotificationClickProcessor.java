/*
 * Handles a tap on a push notification and decides what to open. handleNotificationIntent reads
 * notifyMode, ext and clickExt from the intent extras into instance fields. For notifications not
 * built by the IM SDK it fills them from vendor payloads, then calls handleResult. handleResult
 * reports a click event and stores ext in TIMPushManagerImpl. It then starts the launcher, opens a
 * web URI, or dispatches ext to listeners. setPushProvider must be called first, because reporting
 * a non-empty clickExt and dispatching both dereference pushProvider.
 */
package com.tencent.qcloud.tim.push.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tuicore.TUICore;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationClickProcessor {

    private static final String TAG = NotificationClickProcessor.class.getSimpleName();

    /**
     * Values of notifyMode compared in handleResult; any other value goes to dispatchNotification,
     * and so does a null or empty one once it is defaulted to MODE_DEFAULT.
     */
    public static final String MODE_LAUNCHER = "0";
    public static final String MODE_WEB = "1";
    public static final String MODE_DEFAULT = "2";

    private static final String MESSAGE_KEY = "key_message";
    private static final String EXT_KEY = "ext";
    private static final String NOTIFY_MODE_KEY = "notifyMode";
    private static final String CLICK_EXT_KEY = "clickExt";

    /**
     * Per-click state shared between handleNotificationIntent, parseXiaomiMessage and
     * handleResult; each handleNotificationIntent call overwrites all three from the new bundle.
     */
    private String notifyMode;
    private String ext;
    private String clickExt;

    private TIMPushProvider pushProvider;

    /**
     * Takes the Serializable stored under key_message and calls its getExtra() by reflection to
     * get a string map. Any failure, such as no object, no such method or a non-map result, is
     * logged and leaves extra null, so the fields keep the values read from the bundle.
     */
    private void parseXiaomiMessage(Bundle bundle) {
        Map<String, String> extra = null;
        try{
            Serializable object = bundle.getSerializable(MESSAGE_KEY);
            Method getExtraMethod = object.getClass().getMethod("getExtra");
            extra = (Map<String, String>) getExtraMethod.invoke(object);
        } catch (Exception e){
            TIMPushLog.e(TAG, "processsXiaomiMessage e = " + e);
        }
        if (extra == null) {
            TIMPushLog.e(TAG, "processsXiaomiMessage is null");
            return;
        }

        // Each map entry replaces the bundle value only when present; when a key is absent, the
        // value set in handleNotificationIntent stays.
        Object notifyModeObj = extra.get(NOTIFY_MODE_KEY);
        if (notifyModeObj != null) {
            notifyMode = notifyModeObj.toString();
        } else {
            TIMPushLog.e(TAG, "processsXiaomiMessage notifyMode is null");
        }
        TIMPushLog.d(TAG, "processsXiaomiMessage notifyMode: " + notifyMode);

        Object extObj = extra.get(EXT_KEY);
        if (extObj != null) {
            ext = extObj.toString();
        } else {
            TIMPushLog.e(TAG, "processsXiaomiMessage extObj is null");
        }
        TIMPushLog.d(TAG, "processsXiaomiMessage ext: " + ext);

        Object extClickObj = extra.get(CLICK_EXT_KEY);
        if (extClickObj != null) {
            clickExt = extClickObj.toString();
        } else {
            TIMPushLog.e(TAG, "processsXiaomiMessage extClickObj is null");
        }
        TIMPushLog.d(TAG, "processsXiaomiMessage extClick: " + clickExt);
    }

    /**
     * Treats ext as a URI and opens it with ACTION_VIEW; if no activity handles it, the exception
     * is logged and nothing else is opened.
     */
    private void startWebView(String url, Context context) {
        try {
            Uri webUrl = Uri.parse(url);
            // 跳转到其它页面
            Intent intent = new Intent(Intent.ACTION_VIEW, webUrl);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            TIMPushLog.e(TAG, "startWebView e=" + e);
        }
    }

    public void setPushProvider(TIMPushProvider timPushProvider) {
        pushProvider = timPushProvider;
    }

    public void handleNotificationIntent(Intent notificationIntent, Context context) {
        // A null intent or an intent without extras returns before any event report or routing.
        if (null == notificationIntent) {
            TIMPushLog.e(TAG, "notificationIntent is null");
            return;
        }
        Bundle bundle = notificationIntent.getExtras();
        TIMPushLog.d(TAG, "bundle: " + bundle);
        if (null == bundle) {
            TIMPushLog.d(TAG, "bundle is null");
            return;
        }
        notifyMode = bundle.getString(NOTIFY_MODE_KEY);
        ext = bundle.getString(EXT_KEY);
        clickExt = bundle.getString(CLICK_EXT_KEY);
        TIMPushLog.d(TAG, "push custom data notifyMode:" + notifyMode + ", ext:" + ext + "extClick:" + clickExt);
        // Notifications built by the IM SDK already carry the three keys in the extras, so
        // vendor-specific parsing is skipped for them.
        boolean hasNotificationByIMSDK = bundle.getBoolean("notificationCreatedByIMKey", false);
        if (!hasNotificationByIMSDK) {
            int deviceBrand = TIMPushConfig.getInstance().getPushChannelId();
            // 2000 and 2004 are the values detectPushChannelId assigns to Xiaomi and to
            // Oppo-family devices. For 2004 the "entity" extra is used only when the ext key was
            // missing or empty.
            if (deviceBrand == 2000) {
                parseXiaomiMessage(bundle);
            } else if (deviceBrand == 2004 && TextUtils.isEmpty(ext)) {
                ext = findEntityValue(bundle);
            }
        } else {
            TIMPushLog.d(TAG, "buildNotificationBySDK");
        }
        // The online_message flag only changes the event type reported in reportPushEvent.
        handleResult(context, bundle.getBoolean("online_message", false));
    }

    private void startLauncherActivity(String ext, Context context) {
        try {
            Intent launchIntent = new Intent();
            // Running platform 2 targets a fixed activity class by name; every other platform uses
            // an implicit MAIN/LAUNCHER intent limited to this package. If starting fails,
            // launchApp retries with the package manager's launch intent.
            if (TIMPushConfig.getInstance().getRunningPlatform() == 2L){
                launchIntent.setClassName(context.getPackageName(), "io.dcloud.PandoraEntry");
            } else {
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setPackage(context.getPackageName());
            }
            launchIntent.putExtra(EXT_KEY, ext);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e){
            TIMPushLog.e(TAG, "startLauncherActivity e = " + e);
            launchApp(context, ext);
        }
    }

    /**
     * Logs every extra while scanning and returns the string form of the value under "entity", or
     * null when no such key exists.
     */
    private String findEntityValue(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        if (null != keys) {
            for (String key : keys) {
                Object obj = bundle.get(key);
                TIMPushLog.d(TAG, "push custom data key: " + key + " value: " + obj);
                if (TextUtils.equals("entity", key)) {
                    return obj.toString();
                }
            }
        }
        return null;
    }

    private void handleResult(Context context, boolean hasOnlineMessage) {
        TIMPushLog.d(TAG, "handleResult ext: " + ext);
        // Null or empty notifyMode becomes "2", so such clicks end in dispatchNotification.
        if (TextUtils.isEmpty(notifyMode)){
            notifyMode = MODE_DEFAULT;
        }

        // Reporting and storing ext happen before routing, so they run for every mode.
        reportPushEvent(clickExt, hasOnlineMessage);
        TIMPushManagerImpl.getSharedInstance().setNotificationExtInfo(ext);

        if (TextUtils.equals(notifyMode, MODE_LAUNCHER)) {
            startLauncherActivity(ext, context);
        } else if (TextUtils.equals(notifyMode, MODE_WEB)) {
            startWebView(ext, context);
        } else {
            dispatchNotification(ext, context);
        }
    }

    private void reportPushEvent(String clickExt, boolean hasOnlineMessage) {
        // No event is built without a clickExt, which serves as the push id.
        if (TextUtils.isEmpty(clickExt)) {
            return;
        }
        OfflinePushEventItem offlinePushEventItem = new OfflinePushEventItem();
        offlinePushEventItem.setPushId(clickExt);
        // Event time is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        offlinePushEventItem.setEventTime(System.currentTimeMillis() / 1000);
        if (hasOnlineMessage) {
            offlinePushEventItem.setEventType(2);
        } else {
            offlinePushEventItem.setEventType(0);
        }
        offlinePushEventItem.setStatus(0);

        List<OfflinePushEventItem> eventList = new ArrayList<>();
        eventList.add(offlinePushEventItem);
        // When not logged in, the event goes straight to TIMPushManagerImpl.reportOfflineEvents.
        // When logged in, it is sent through the provider and handed to that same path only if the
        // provider reports an error.
        if (!pushProvider.isLoggedIn()) {
            TIMPushManagerImpl.getSharedInstance().reportOfflineEvents(eventList);
        } else {
            pushProvider.reportOfflinePushEvents(eventList, new TIMPushCallback() {
                @Override
                public void onSuccess(Object data) {

                }

                @Override
                public void onError(int errCode, String errMsg, Object data) {
                    TIMPushManagerImpl.getSharedInstance().reportOfflineEvents(eventList);
                }
            });
        }
    }

    private void dispatchNotification(String ext, Context context) {
        // Running platforms 2, 3, 6 and 7 also bring up the launcher activity. For every platform,
        // ext is then delivered through a TUICore event, a local broadcast and
        // pushProvider.onNotificationClick, in that order.
        if (TIMPushConfig.getInstance().getRunningPlatform() == 2L
                || TIMPushConfig.getInstance().getRunningPlatform() == 3L
                || TIMPushConfig.getInstance().getRunningPlatform() == 7L
                || TIMPushConfig.getInstance().getRunningPlatform() == 6L){
            startLauncherActivity(ext, context);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("ext", ext);
        TUICore.notifyEvent("TIMPushNotifyEvent", "TIMPushNotifyEvent", params);

        // Only the local broadcast is skipped without a context; the TUICore event and provider
        // callback still fire.
        if (context != null) {
            Intent intent = new Intent("com.tencent.TIMPush.BROADCAST_PUSH_RECEIVER");
            intent.putExtra(EXT_KEY, ext);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            TIMPushLog.e(TAG, "null context");
        }
        pushProvider.onNotificationClick(ext);
    }

    /**
     * Fallback for startLauncherActivity. getLaunchIntentForPackage returns null when the package
     * has no launcher activity, and then the click only gets logged.
     */
    private void launchApp(Context context, String ext) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (null != launchIntent){
                TIMPushLog.d(TAG, "launchIntent");
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra(EXT_KEY, ext);
                context.startActivity(launchIntent);
            } else {
                TIMPushLog.e(TAG, "launchIntent is null");
            }
        } catch (Exception e){
            TIMPushLog.e(TAG, "launchIntent e = " + e);
        }
    }
}
