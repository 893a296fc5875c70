/*
 * Part of the HTTP DNS library's log plumbing (com.tencent.gcloud.httpdns.base.log.ILogNode): the log target
 * interface. It sits in stubs because the GCloud-side log nodes (GCloudLogNode, TestLogPublisher, stand-ins)
 * implement it; the library's own DnsLog and AndroidLogNode (001_com) use it.
 */
package com.tencent.gcloud.httpdns.base.log;

public interface ILogNode {
    void log(int priority, String tag, String msg, Throwable tr);
}
