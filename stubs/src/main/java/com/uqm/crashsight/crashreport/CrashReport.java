/*
 * Stand-in for the CrashSight SDK (com.uqm.crashsight.crashreport.CrashReport): keeps the app id, version,
 * server URL, user id and strategy it is given, and records posted exceptions; nothing is uploaded.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return new HashMap<>();
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        public final Context context;
        public CrashHandleCallback callback = null;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static String appId = null;
    public static String appVersion = null;
    public static String serverUrl = null;
    public static String userId = null;
    public static UserStrategy strategy = null;
    public static final List<String[]> exceptions = new ArrayList<>();

    public static void setAppVersion(Context context, String version) { appVersion = version; }
    public static void setServerUrl(String url) { serverUrl = url; }
    public static void setUserId(String id) { userId = id; }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }

    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extra) {
        exceptions.add(new String[] {String.valueOf(category), errorType, errorMsg, stack});
    }
}
