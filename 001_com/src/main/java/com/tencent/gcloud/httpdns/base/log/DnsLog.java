package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Library log: formats a line (String.format only when arguments are given) and hands it to every
 * log node whose level passes setLogLevel (Log.INFO until then).
 */
public final class DnsLog {
    private static final String TAG = "HttpDns";
    private static final List<ILogNode> sNodes = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void addLogNode(ILogNode node) {
        if (node != null) {
            sNodes.add(node);
        }
    }

    public static int getLogNodeListSize() {
        return sNodes.size();
    }

    public static void d(String fmt, Object... args) {
        print(Log.DEBUG, null, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        print(Log.INFO, null, fmt, args);
    }

    public static void w(Throwable tr, String fmt, Object... args) {
        print(Log.WARN, tr, fmt, args);
    }

    public static void e(String msg) {
        print(Log.ERROR, null, msg);
    }

    private static void print(int priority, Throwable tr, String fmt, Object... args) {
        if (priority < sLevel || sNodes.isEmpty()) {
            return;
        }
        String msg = fmt;
        if (args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, fmt, args);
            } catch (RuntimeException ignored) {
            }
        }
        for (ILogNode node : sNodes) {
            node.log(priority, TAG, msg, tr);
        }
    }
}
