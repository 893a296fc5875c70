/*
 * Stand-in for Honor Push (com.hihonor.push.sdk.HonorPushClient): supported on Honor builds
 * (android.os.Build); getPushToken answers the token a test set (setToken), else one derived from the
 * package, or the error a test set (fail), or 8002 when init was not called.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static volatile String sToken;
    private static volatile Integer sErrorCode;
    private static volatile String sErrorMessage;
    private volatile Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public static void setToken(String token) {
        sToken = token;
    }

    public static void fail(Integer code, String message) {
        sErrorCode = code;
        sErrorMessage = message;
    }

    public boolean checkSupportHonorPush(Context context) {
        return (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT).contains("honor");
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (sErrorCode != null) {
            callback.onFailure(sErrorCode, sErrorMessage);
        } else if (context == null) {
            callback.onFailure(8002, "not initialized");
        } else {
            callback.onSuccess(sToken != null ? sToken : "honor:" + Integer.toHexString(context.getPackageName().hashCode()));
        }
    }
}
