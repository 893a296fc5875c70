package com.tencent.gcloud.httpdns;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP DNS answers per domain, channel and family, each kept for its TTL (seconds).
 */
public final class DnsCache {
    private static final class Entry {
        final HttpDnsResult result;
        final long expiresAt;

        Entry(HttpDnsResult result, long expiresAt) {
            this.result = result;
            this.expiresAt = expiresAt;
        }
    }

    private static final Map<String, Entry> sEntries = new ConcurrentHashMap<>();

    private static String key(String domain, String channel, int family) {
        return family + "|" + (channel == null ? "" : channel) + "|" + domain;
    }

    public static HttpDnsResult getIpv4(String domain, String channel) {
        return get(key(domain, channel, 4));
    }

    public static HttpDnsResult getIpv6(String domain, String channel) {
        return get(key(domain, channel, 6));
    }

    static void putIpv4(String domain, String channel, HttpDnsResult result) {
        put(key(domain, channel, 4), result);
    }

    static void putIpv6(String domain, String channel, HttpDnsResult result) {
        put(key(domain, channel, 6), result);
    }

    public static void clear() {
        sEntries.clear();
    }

    private static HttpDnsResult get(String key) {
        Entry e = sEntries.get(key);
        if (e == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() >= e.expiresAt) {
            sEntries.remove(key, e);
            return null;
        }
        return e.result;
    }

    private static void put(String key, HttpDnsResult result) {
        if (result.getTtl() > 0) {
            sEntries.put(key, new Entry(result, SystemClock.elapsedRealtime() + result.getTtl() * 1000L));
        }
    }
}
