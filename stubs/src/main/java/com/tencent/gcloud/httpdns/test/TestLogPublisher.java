/*
 * Stand-in for the HTTP DNS test-log publisher (com.tencent.gcloud.httpdns.test.TestLogPublisher), which sends
 * "[Test]" log lines to the engine's test harness. Here those lines are kept in memory.
 */
package com.tencent.gcloud.httpdns.test;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

import java.util.ArrayList;
import java.util.List;

public class TestLogPublisher implements ILogNode {
    public static final List<String> published = new ArrayList<>();

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        if (msg != null && msg.startsWith("[Test]")) {
            synchronized (published) {
                published.add(msg);
            }
        }
    }
}
