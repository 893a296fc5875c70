/*
 * Wraps a crash-report SDK that is reached only through jOOR reflection, so the app runs whether
 * or not the SDK is present. init must come first, because it is the only caller of isAvailable,
 * which loads and caches the SDK class. Until that succeeds, every other method returns at once.
 * Each reflective call catches any Throwable and only logs it.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Application;
import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Proxy to the CrashSight crash report SDK.
 *
 * This class using Reflect API.
 */
public abstract class CrashInsightProxy {

    private static final String TAG = "MGPA-CSProxy";

    /**
     * Becomes true once the SDK class loads and is never reset. A failure leaves it false, so a
     * later check can try again.
     */
    private static boolean crashInsightReady = false;
    private static Class crashReportClass = null;
    /**
     * Holds the first non-empty device id the SDK returns.
     */
    private static String backendDeviceId = "";
    
    private static boolean isAvailable() {

        if (crashInsightReady) {
            return true;
        }

        try {
            crashReportClass = (Class) Reflect.onClass("com.uqm.crashsight.crashreport.CrashReport").get();
            crashInsightReady = (crashReportClass != null);
            if (crashInsightReady) {
                return true;
            } else {
                LogUtil.e(TAG, "check CrashInsight error, please check the crashinsight version!.");
                return false;
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "check CrashInsight exception, maybe the app haven't intergrated it!.");
            return false;
        }
    }

    /**
     * Sends the cause, the message and the full stack trace text, with a fixed first argument of
     * 4. Nothing is sent before init succeeds.
     */
    public static void postException(Throwable t) {

        if (!crashInsightReady) {
            return;
        }

        try {
            Reflect.onClass(crashReportClass).call("postException", (Integer) 4, t.getCause(),
                    t.getLocalizedMessage(), stackTraceToString(t));
        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight postException error.");
        }
    }

    /**
     * Returns empty before init succeeds or when the SDK call throws. A non-String result leaves
     * the cached value unchanged.
     */
    public static String getBackendDeviceId() {

        if (!crashInsightReady) {
            return "";
        }

        if(!StringUtil.isEmpty(backendDeviceId)){
            return backendDeviceId;
        }

        Object obj;

        try {
            obj = Reflect.onClass(crashReportClass).call("getBackendDeviceId").get();
            if(obj instanceof String){
                backendDeviceId = (String) obj;
            }
            return backendDeviceId;
        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight putUserData error.");
        }
        return "";
    }

    /**
     * Checks availability, then sets the server url, initializes reporting and finally attaches
     * common report params as user data. A Throwable escaping these steps is logged and skips the
     * rest.
     */
    public static void init(Application application, boolean isDebug) {

        if (!isAvailable()) {
            LogUtil.w(TAG, "CrashInsight is not invalid.");
            return;
        }

        try {
            String serverUrl = "https://android.crashsight.qq.com/rqd/pb/async";
            setServerUrl(serverUrl);
            String appId = "YOUR_CRASHSIGHT_APP_ID";

            initReport(application, appId, isDebug);
            putExtraUserData(application);

        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight error.");
            e.printStackTrace();
        }
    }

    /**
     * Fills a map with PreDownloadReport's common params and sends each entry as a user-data pair.
     * Keys and values are cast to String, so a non-String value throws up to init's catch.
     */
    private static void putExtraUserData(Application application) {
        if (crashInsightReady) {
            HashMap p = new HashMap<>();
            PreDownloadReport.fillCommonParams(p);
            Iterator it = p.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                putUserData(application, key, (String) p.get(key));
            }
        }
    }

    public static void setServerUrl(String url) {

        if (!crashInsightReady) {
            return;
        }

        try {
            Reflect.onClass(crashReportClass).call("setServerUrl", url);
        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight setServerUrl error.");
        }
    }

    public static void initReport(Context context, String appId, boolean isDebug) {

        if (!crashInsightReady) {
            return;
        }

        try {
            Reflect.onClass(crashReportClass).call("initCrashReport", context, appId, isDebug);
        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight initCrashReport error.");
        }
    }

    public static void putUserData(Context context, String key, String value) {

        if (!crashInsightReady) {
            return;
        }

        // CrashReport.putUserData()
        try {
            Reflect.onClass(crashReportClass).call("putUserData", context, key, value);
        } catch (Throwable e) {
            LogUtil.d(TAG, "use CrashInsight putUserData error.");
        }
    }

    /**
     * Renders the throwable's printed stack trace as a string, and returns an empty string if
     * printing fails.
     */
    private static String stackTraceToString(Throwable exception) {

        StringWriter writer = null;
        PrintWriter printWriter = null;
        String stackMsg = "";

        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            exception.printStackTrace(printWriter);
            stackMsg = writer.toString();


        } catch (Exception e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                    printWriter.close();
                } catch (Exception e) {

                }
            }
        }
        return stackMsg;
    }
}
