/* Stand-in for MSDK's log helper (com.tencent.msdk.tools.Logger): writes to android.util.Log. */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    private static final String TAG = "WeGame";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }
}
