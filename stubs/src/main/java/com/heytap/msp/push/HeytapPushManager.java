/*
 * Stand-in for Heytap (OPPO) push (com.heytap.msp.push.HeytapPushManager): supported on OPPO, realme and
 * OnePlus builds (android.os.Build); register answers onRegister with the register id a test set
 * (setRegisterId), else one derived from app key and package - or code -2 for an empty key, or the code a
 * test set (fail). getRegister answers the last registration again. Notification permission requests are
 * counted.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.Locale;

public class HeytapPushManager {
    private static volatile String sRegisterId;
    private static volatile Integer sErrorCode;
    private static Context sContext;
    private static String sAppKey;
    private static ICallBackResultService sCallback;
    public static int permissionRequests = 0;

    public static void setRegisterId(String id) {
        sRegisterId = id;
    }

    public static void fail(Integer code) {
        sErrorCode = code;
    }

    public static synchronized void init(Context context, boolean debug) {
        sContext = context.getApplicationContext();
    }

    public static boolean isSupportPush(Context context) {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        return maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus");
    }

    public static synchronized void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sAppKey = appKey;
        sCallback = callback;
        answer();
    }

    public static synchronized void getRegister() {
        if (sCallback != null) {
            answer();
        }
    }

    public static synchronized void requestNotificationPermission() {
        permissionRequests++;
    }

    private static void answer() {
        String pkg = sContext == null ? "" : sContext.getPackageName();
        if (sErrorCode != null) {
            sCallback.onRegister(sErrorCode, "", pkg, null);
        } else if (TextUtils.isEmpty(sAppKey)) {
            sCallback.onRegister(-2, "", pkg, null);
        } else {
            sCallback.onRegister(0, sRegisterId != null ? sRegisterId
                    : "oppo:" + Integer.toHexString((sAppKey + "/" + pkg).hashCode()), pkg, null);
        }
    }
}
