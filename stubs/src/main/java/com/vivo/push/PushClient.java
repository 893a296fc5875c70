/*
 * Stand-in for vivo push (com.vivo.push.PushClient): supported on vivo and iQOO builds (android.os.Build);
 * turnOnPush answers 0 once initialized with the privacy statement agreed (else 101), or the state a test
 * set (fail); getRegId answers the id a test set (setRegId), else one derived from the package, or fails
 * with 20000 while push is off.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;

import com.vivo.push.listener.IPushQueryActionListener;

import java.util.Locale;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private static volatile String sRegId;
    private static volatile Integer sFailState;
    private volatile Context context;
    private volatile PushConfig config;
    private volatile boolean on;

    public static PushClient getInstance(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return INSTANCE;
    }

    public static void setRegId(String regId) {
        sRegId = regId;
    }

    public static void fail(Integer state) {
        sFailState = state;
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public boolean isSupport() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        return maker.contains("vivo") || maker.contains("iqoo");
    }

    public void turnOnPush(IPushActionListener listener) {
        int state = sFailState != null ? sFailState : (config != null && config.agreePrivacyStatement ? 0 : 101);
        on = state == 0;
        listener.onStateChanged(state);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!on) {
            listener.onFail(20000);
        } else {
            listener.onSuccess(sRegId != null ? sRegId : "vivo:" + Integer.toHexString(context.getPackageName().hashCode()));
        }
    }
}
