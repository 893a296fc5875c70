/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.common;

import android.util.Log;

/** The IM SDK's log: writes to android.util.Log. */
public class IMLog {
    public IMLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
