package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

/**
 * Log node that writes to android.util.Log.
 */
public final class AndroidLogNode implements ILogNode {
    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
