package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import java.util.Locale;

/**
 * SDK logger. d/i/v print only while logging is enabled; w/e always print.
 */
public abstract class LogUtil {
    private static final String TAG = "TGPA";
    private static volatile boolean sEnable = false;

    public static void enableLog(boolean enable) {
        sEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (sEnable) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sEnable) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        if (sEnable) {
            Log.d(TAG, args == null || args.length == 0 ? format : String.format(Locale.ENGLISH, format, args));
        }
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void warn(String msg) {
        w(TAG, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
