/* Stand-in for the Gamelet SDK's native log (behind com.rallaria.gamelet.api.Logger), as a Robolectric shadow: lines go to android.util.Log. */
package com.rallaria.gamelet.api;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Logger.class)
public class ShadowLogger {
    public static String path = null;
    public static boolean enabled = true;
    public static int level = 0;

    @Implementation protected static void NativeLoggerInitialize(String pathString, float rotateFileSize, String logLevelString) { path = pathString; }
    @Implementation protected static void NativeLoggerSetLogEnabled(boolean logEnabled) { enabled = logEnabled; }
    @Implementation protected static void NativeLoggerSetLogLevel(int logLevel) { level = logLevel; }
    @Implementation protected static void NativeLoggerDeinitialize() { path = null; }
    @Implementation protected static void NativeLog(int logLevel, String content) { Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logLevel + 2)), "GameletSDK", content); }
    @Implementation protected static void NativeReportLog(String content, int logLevel) { }
}
