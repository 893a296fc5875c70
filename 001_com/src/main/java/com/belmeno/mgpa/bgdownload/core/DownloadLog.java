package com.belmeno.mgpa.bgdownload.core;

import android.util.Log;

import com.belmeno.mgpa.downloader.utils.IDownloadLogger;

/**
 * The downloader's logger: lines go to the logger set by setLogger, else to logcat (log lines only
 * while LogUtil logging is on, warnings and errors always).
 */
public abstract class DownloadLog {
    private static volatile IDownloadLogger sLogger;

    public static void setLogger(IDownloadLogger logger) {
        sLogger = logger;
    }

    public static void log(String tag, String msg) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.log(tag, msg);
        } else {
            com.belmeno.mgpa.toolkit.util.LogUtil.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        logError(tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable t) {
        IDownloadLogger logger = sLogger;
        if (logger != null) {
            logger.error(tag, msg, t);
        } else {
            Log.e(tag, msg, t);
        }
    }
}
