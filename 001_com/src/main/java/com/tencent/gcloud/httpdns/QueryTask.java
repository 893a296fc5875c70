package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one query on the pool: kind 3 local DNS, 1 HTTP DNS IPv4, 2 HTTP DNS IPv6. An HTTP answer
 * holding its family goes into DnsCache. The latch is counted down however the query ends.
 */
public final class QueryTask implements Runnable {
    private final CountDownLatch latch;
    private final TimedResult<?> timed;
    private final String domain;
    private final String channel;
    private final int kind;
    private volatile Object result;

    public QueryTask(CountDownLatch latch, TimedResult<?> timed, String domain, String channel, int kind) {
        this.latch = latch;
        this.timed = timed;
        this.domain = domain;
        this.channel = channel;
        this.kind = kind;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public void run() {
        try {
            if (timed == null) {
                return;
            }
            Object r = timed.run(domain);
            if (r instanceof HttpDnsResult && HttpDnsResult.isValid((HttpDnsResult) r)) {
                HttpDnsResult h = (HttpDnsResult) r;
                if (kind == 1 && h.hasIpv4()) {
                    DnsCache.putIpv4(domain, channel, h);
                } else if (kind == 2 && h.hasIpv6()) {
                    DnsCache.putIpv6(domain, channel, h);
                }
            }
            result = r;
        } catch (Throwable e) {
            DnsLog.w(e, "query(kind %d) for %s failed", kind, domain);
        } finally {
            latch.countDown();
        }
    }
}
