/*
 * Stand-in for the TIMPush FCM plug-in (its own library, not in this repository): a TUICore service
 * "TIMFCMPushPlugin" registered at app start (a ServiceInitializer provider in the manifest). Its
 * "registerTIMFCMPush" call answers with the device's FCM token: the one a test gave with setToken, else
 * one derived from the app and device (as Firebase issues one per app install), or the error a test gave
 * with fail. Each request's params are recorded in requests.
 */
package com.tencent.timpush.fcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMPushFCMService extends ServiceInitializer implements ITUIService {
    public static final List<Map<String, Object>> requests = new CopyOnWriteArrayList<>();
    private static volatile String sToken;
    private static volatile Integer sErrorCode;
    private static volatile String sErrorMessage;
    private Context appContext;

    /** Test hook: the token FCM hands out (null = derived from app and device). */
    public static void setToken(String token) {
        sToken = token;
        sErrorCode = null;
    }

    /** Test hook: FCM registration fails with this code and message (null code = no failure). */
    public static void fail(Integer code, String message) {
        sErrorCode = code;
        sErrorMessage = message;
    }

    @Override
    public void init(Context context) {
        appContext = context.getApplicationContext();
        TUICore.registerService("TIMFCMPushPlugin", this);
    }

    @Override
    public Object onCall(String method, Map<String, Object> param, final TUIServiceCallback callback) {
        if (!"registerTIMFCMPush".equals(method) || callback == null) {
            return null;
        }
        requests.add(param);
        final Integer code = sErrorCode;
        final String answer = code != null ? sErrorMessage : (sToken != null ? sToken : derivedToken());
        new Handler(Looper.getMainLooper()).post(() -> callback.onServiceCallback(code != null ? code : 0, answer, new Bundle()));
        return null;
    }

    private String derivedToken() {
        try {
            String seed = appContext.getPackageName() + ":"
                    + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder sb = new StringBuilder("fcm:");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(seed.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
