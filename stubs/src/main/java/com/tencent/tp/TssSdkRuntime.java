/*
 * Stand-in for the TP anti-cheat SDK's runtime holder (com.tencent.tp.TssSdkRuntime): the application context
 * that the SDK keeps from its init, and the package name read from it.
 */
package com.tencent.tp;

import android.content.Context;

public class TssSdkRuntime {
    private static Context sAppContext = null;

    /** What the SDK's init does with the context it is given. */
    public static synchronized void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized Context getAppContext() {
        return sAppContext;
    }

    public static synchronized String getPackageName() {
        return sAppContext == null ? null : sAppContext.getPackageName();
    }
}
