/*
 * Stand-in for the HTTP DNS log node that forwards to the GCloud core's logger
 * (com.tencent.gcloud.httpdns.log.GCloudLogNode). There is no GCloud core here: lines are kept in memory.
 */
package com.tencent.gcloud.httpdns.log;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

import java.util.ArrayList;
import java.util.List;

public class GCloudLogNode implements ILogNode {
    public static final List<String> lines = new ArrayList<>();

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        synchronized (lines) {
            lines.add(priority + "/" + tag + ": " + msg);
        }
    }
}
