/*
 * Stand-in for the MSDK DNS SDK's logger (com.tencent.msdk.dns.Logger): to android.util.Log while isDebug.
 */
package com.tencent.msdk.dns;

import android.util.Log;

public class Logger {
    public static boolean isDebug = false;
    private static final String TAG = "MSDKDns";

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
}
