/*
 * Stand-in for MiPush (com.xiaomi.mipush.sdk.MiPushClient): registerPush answers, by broadcast to the app's
 * PushMessageReceiver, a "register" result with the reg id a test set (setRegId), else one derived from app
 * id and package - or code 70000001 for a missing app id/key, or the code a test set (fail).
 * clickNotification (test hook) delivers a tapped notification the same way.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_MESSAGE = "mipush_message";
    private static volatile String sRegId;
    private static volatile Integer sErrorCode;

    public static void setRegId(String regId) {
        sRegId = regId;
    }

    public static void fail(Integer code) {
        sErrorCode = code;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (sErrorCode != null) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, sErrorCode, "register failed", Collections.<String>emptyList());
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, 70000001, "invalid app id or key", Collections.<String>emptyList());
        } else {
            String regId = sRegId != null ? sRegId
                    : "mi:" + Integer.toHexString((appId + "/" + context.getPackageName()).hashCode());
            result = new MiPushCommandMessage(COMMAND_REGISTER, 0, "", Collections.singletonList(regId));
        }
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_COMMAND, result));
    }

    public static void clickNotification(Context context, MiPushMessage message) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message));
    }
}
