/*
 * Stand-in for the Tencent X5 web kernel SDK's entry (com.tencent.smtt.sdk.QbSdk). There is no X5 core
 * here: initX5Environment records the call and reports, on the main looper as the SDK does, that the
 * core init finished and the X5 view is not available (callers fall back to the system WebView).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public static int initCalls = 0;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        initCalls++;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
