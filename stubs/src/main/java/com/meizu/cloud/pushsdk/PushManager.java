/*
 * Stand-in for Meizu push (com.meizu.cloud.pushsdk.PushManager): register answers, by broadcast to the app's
 * MzPushMessageReceiver, code "200" with the push id a test set (setPushId), else one derived from app id and
 * package - or "110000" for a missing app id/key, or the code a test set (fail).
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

public class PushManager {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    static final String EXTRA_REGISTER_STATUS = "register_status";
    private static volatile String sPushId;
    private static volatile String sErrorCode;

    public static void setPushId(String pushId) {
        sPushId = pushId;
    }

    public static void fail(String code) {
        sErrorCode = code;
    }

    public static void register(Context context, String appId, String appKey) {
        RegisterStatus status;
        if (sErrorCode != null) {
            status = new RegisterStatus(sErrorCode, "register failed", "");
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            status = new RegisterStatus("110000", "invalid app id or key", "");
        } else {
            status = new RegisterStatus("200", "", sPushId != null ? sPushId
                    : "mz:" + Integer.toHexString((appId + "/" + context.getPackageName()).hashCode()));
        }
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra(EXTRA_REGISTER_STATUS, status));
    }
}
