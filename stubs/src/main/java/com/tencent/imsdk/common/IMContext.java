/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.common;

import android.os.Handler;
import android.os.Looper;

/** The IM SDK's thread helper: runOnMainThread posts to the main looper (usable before any init). */
public class IMContext {
    private static final IMContext INSTANCE = new IMContext();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
