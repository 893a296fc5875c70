/*
 * Resolves one domain by running a local DNS lookup alongside optional HTTP DNS lookups for IPv4
 * and IPv6, then merges them into one result set. The constructor only stores settings, and run
 * does the work on the calling thread. run hands each query to ThreadPools.executor as a QueryTask
 * and waits on latches bounded by timeoutMs. Cached HTTP DNS answers from DnsCache can replace the
 * network lookup for either family. Once run sets resolved, getIps, getTotalResult and
 * getResultParams read the stored results, and getResultParams also reports timings, cache hits
 * and a hijack check comparing local and HTTP DNS addresses.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DnsResolveTask implements Runnable {
    private Context context;

    /**
     * The value "0" means there is no domain, and run then finishes at once with empty results.
     */
    private String domain = "0";
    private String netChannel;
    /**
     * Bitmask of address families to resolve: 1 is IPv4, 2 is IPv6, 3 is both and 0 is none. It
     * stays 3 unless the provider for the channel reports ready.
     */
    private int netStack = 3;
    private final int useHttpDns;

    /**
     * These empty placeholders stay in place when a lookup is skipped, times out or returns
     * nothing usable.
     */
    private LocalDnsResult ldnsResult = LocalDnsResult.empty();
    private HttpDnsResult httpDnsResult = HttpDnsResult.empty();
    private HttpDnsResult http6DnsResult = HttpDnsResult.empty();
    private DnsResultSet totalResult = DnsResultSet.empty();

    /**
     * Timing wrappers around each query; each is null when its query was never created, so readers
     * check for null before using time or retry counts.
     */
    private TimedResult<LocalDnsResult> localResult;
    private TimedResult<HttpDnsResult> httpResult;
    private TimedResult<HttpDnsResult> http6Result;

    /**
     * Set on every path out of run; until then getIps and getResultParams return defaults.
     */
    private boolean resolved = false;
    private boolean cacheHit = false;
    private boolean cacheHit6 = false;

    /**
     * Time budget in milliseconds for the HTTP queries, also shared with any later wait on local
     * DNS.
     */
    private int timeoutMs = -1;

    // selects the merge strategy for the final result
    private boolean mergeMode = false;
    private HttpUrlConfigs httpUrlConfigs = null;

    public DnsResolveTask(Context context, int useHttpDns, String domain, String chName, int timeoutMs, boolean mergeMode, HttpUrlConfigs configs) {
        this.context = context;
        this.useHttpDns = useHttpDns;
        this.netChannel = chName;
        // A null or empty domain keeps the "0" default.
        if (!TextUtils.isEmpty(domain)) this.domain = domain;
        this.timeoutMs = timeoutMs;
        this.mergeMode = mergeMode;
        this.httpUrlConfigs = configs;
    }

    /**
     * Checks the IPv6 addresses from local DNS against the comma separated list from the IPv6 HTTP
     * DNS result; the result is reported as dns_4a_hijack.
     */
    private String checkHijack() {
        String ldnsIp6;
        String[] ldnsIps = this.ldnsResult.getIps();
        ArrayList<String> ipv6List = new ArrayList<>();
        for (String ip: ldnsIps) {
            if (AppUtil2.isIpv6(ip)) ipv6List.add(ip);
        }
        ldnsIp6 = this.http6DnsResult.getIps();
        String sList[] = new String[ipv6List.size()];
        String[] hijackIps = ipv6List.toArray(sList);
        return validateResult(hijackIps, ldnsIp6);
    }
    /**
     * Runs the same check for IPv4, comparing local DNS IPv4 addresses with the IPv4 HTTP DNS
     * list; the result is reported as dns_hijack.
     */
    private String checkHttp6Hijack() {
        String ldnsIp6;
        String[] ldnsIps = this.ldnsResult.getIps();
        ArrayList<String> ipv4List = new ArrayList<>();
        for (String ip: ldnsIps) {
            if (AppUtil2.isIpv4(ip)) ipv4List.add(ip);
        }
        ldnsIp6 = this.httpDnsResult.getIps();
        String sList[] = new String[ipv4List.size()];
        String[] hijackIps = ipv4List.toArray(sList);
        return validateResult(hijackIps, ldnsIp6);
    }

    /**
     * Returns "" when both local slots hold the "0" placeholder, otherwise "ip1,ip2".
     */
    private String getLdnsIp() {
        if ("0".equals(this.ldnsResult.getIp1()) && "0".equals(this.ldnsResult.getIp2())) {
            return "";
        }
        return this.ldnsResult.getIp1() + "," + this.ldnsResult.getIp2();
    }

    public String getTotalResult() {
        // Falls back to "0;0" when no result set exists; getResultParams maps that same text to
        // error code -1.
        if (this.totalResult == null) {
            return "0;0";
        }
        return this.totalResult.toString();
    }

    /**
     * Returns the longest of the three query times, because the queries run in parallel. For
     * example, local 30, IPv4 120 and IPv6 80 ms gives 120. Missing or non-positive times count as
     * 0.
     */
    public int getTotalTime() {
        int time = 0;
        if (this.localResult != null && this.localResult.time > 0) {
            time = this.localResult.time;
        }
        if (this.httpResult != null && this.httpResult.time > time) {
            time = this.httpResult.time;
        }
        if (this.http6Result != null && this.http6Result.time > time) {
            time = this.http6Result.time;
        }
        return time;
    }

    public String[] getIps() {
        // Returns a placeholder pair until run completes.
        if (!resolved) return new String[]{"0", "0"};
        return this.totalResult.getIps();
    }

    public Map<String, String> getResultParams() {
        Map<String, String> m = new HashMap<>(24);
        // An unresolved task reports nothing, so callers get an empty map rather than partial
        // fields.
        if (!resolved) return m;
        String totalRst = this.totalResult.toString();
        m.put("dns_total_result", totalRst);
        // A total result of "0;0" means no address was found and is reported as code -1.
        if ("0;0".equals(totalRst)) {
            m.put("dns_total_result_code", String.valueOf(-1));
        } else {
            m.put("dns_total_result_code", String.valueOf(0));
        }
        m.put("dns_total_time_ms", String.valueOf(getTotalTime()));
        m.put("dns_ips", this.totalResult.ipv4.ips);
        m.put("dns_4a_ips", this.totalResult.ipv6.ips);
        m.put("channel", "http");
        m.put("domain", domain);
        m.put("net_stack", String.valueOf(this.netStack));
        m.put("net_channel", String.valueOf(this.netChannel));
        m.put("ldns_ip", getLdnsIp());
        m.put("ldns_time", String.valueOf(this.localResult != null ? this.localResult.time : 0));
        m.put("isCache", String.valueOf(this.cacheHit ? 1 : 0));
        m.put("hdns_a_err_code", String.valueOf(HttpDnsResult.isValid(httpDnsResult) ? 0 : -1));
        m.put("hdns_a_err_msg", "");
        m.put("hdns_ip", this.httpDnsResult.getIps());
        m.put("ttl", String.valueOf(this.httpDnsResult.getTtl()));
        m.put("clientIP", this.httpDnsResult.getClientIp());
        m.put("hdns_time", String.valueOf(this.httpResult != null ? this.httpResult.time : 0));
        m.put("hdns_a_retry", String.valueOf(this.httpResult != null ? this.httpResult.getRetryCount() : 0));
        // dns_hijack covers IPv4 and dns_4a_hijack covers IPv6; validateResult explains the codes.
        m.put("dns_hijack", checkHttp6Hijack());
        m.put("hdns_4a_cache_hit", String.valueOf(this.cacheHit6));
        m.put("hdns_4a_err_code", String.valueOf(HttpDnsResult.isValid(http6DnsResult) ? 0 : -1));
        m.put("hdns_4a_err_msg", "");
        m.put("hdns_4a_ips", this.http6DnsResult.getIps());
        m.put("hdns_4a_ttl", String.valueOf(this.http6DnsResult.getTtl()));
        m.put("hdns_4a_client_ip", this.http6DnsResult.getClientIp());
        m.put("hdns_4a_time_ms", String.valueOf(this.http6Result != null ? this.http6Result.time : 0));
        m.put("hdns_4a_retry", String.valueOf(this.http6Result != null ? this.http6Result.getRetryCount() : 0));
        m.put("dns_4a_hijack", checkHijack());

        // Endpoint details come from the first configured entry only; an empty list reports "0"
        // for each field.
        if (this.httpUrlConfigs != null) {
            m.put("hdk_from", String.valueOf(this.httpUrlConfigs.mFrom));
            m.put("hdk_hash", String.valueOf(this.httpUrlConfigs.mHash));
            if (!this.httpUrlConfigs.mConfigs.isEmpty()) {
                m.put("id", String.valueOf(this.httpUrlConfigs.mConfigs.get(0).id));
                m.put("hdk_scheme", String.valueOf(this.httpUrlConfigs.mConfigs.get(0).scheme));
                m.put("hdk_ip", String.valueOf(this.httpUrlConfigs.mConfigs.get(0).ip));
            } else {
                m.put("id", "0");
                m.put("hdk_scheme", "0");
                m.put("hdk_ip", "0");
            }
        }

        m.put("useHttpDns", String.valueOf(useHttpDns));
        m.put("hdns_retry_ctl", String.valueOf(ConfigManager.getHttpInetRetryCount()));
        m.put("hdns_4a_retry_ctl",String.valueOf(ConfigManager.getHttpInet6RetryCount()));

        return m;
    }

    @Override
    public void run() {
        // With no domain to resolve, run finishes with the empty defaults.
        if ("0".equals(this.domain)) {
            this.resolved = true;
            return;
        }
        // 0: cellular, 1: wifi, -1: other
        int netTypeId;
        if (Objects.equals(this.netChannel, "cellular")) {
            netTypeId = 0;
        } else if (Objects.equals(this.netChannel, "wifi")) {
            netTypeId = 1;
        } else {
            netTypeId = -1;
        }

        // Only a ready provider may narrow netStack; otherwise both families (3) are tried.
        if (DnsProviderCache.isProviderReady(netTypeId)) {
            this.netStack = DnsTypeUtils.normalize(netTypeId);
        }

        // no address family enabled, nothing to resolve
        if (0 == this.netStack) {
            this.resolved = true;
            return;
        }

        // Decodes the bitmask. For example, netStack 3 enables both families and 2 enables only
        // IPv6.
        boolean useInet = 1 == (this.netStack & 1);
        boolean useInet6 = 2 == (this.netStack & 2);

        // Each call returns true when its family is disabled or a cached answer was found and
        // stored.
        boolean useCache1 = tryInetCache(useInet);
        boolean useCache2 = tryInet6Cache(useInet6);
        DnsLog.d("HttpDns(domain:%s), useCache:%b", domain, (useCache1 && useCache2));
        // Every enabled family is served from cache, so no query starts and local DNS stays empty
        // in the merge.
        if (useCache1 && useCache2) {
            if (this.mergeMode)
                this.totalResult = DnsResultMerger.mergeWithMode(this.netStack, this.ldnsResult, this.httpDnsResult, this.http6DnsResult);
            else
                this.totalResult = DnsResultMerger.merge(this.netStack, this.ldnsResult, this.httpDnsResult, this.http6DnsResult);

            this.resolved = true;
            return;
        }

        try {
            //[网络通道][本地dns]local lookup
            this.localResult = new TimedResult<LocalDnsResult>(
                    new LocalDnsQuery(this.context, netTypeId));
            // HTTP lookups run only when useHttpDns is 1 or 2, and only for families missing from
            // cache; with any other value only local DNS runs.
            if (1 == this.useHttpDns || 2 == this.useHttpDns) {
                //[网络通道][httpdns]http lookup
                if (useInet) {
                    if (!useCache1) {
                        this.httpResult = new TimedResult<HttpDnsResult>(
                            new HttpDnsQuery(this.context, netTypeId, ConfigManager.getHttpInetRetryCount(), timeoutMs, false, this.httpUrlConfigs));
                    }
                }
                if (useInet6) {
                    if (!useCache2) {
                        // No IPv6 HTTP query starts when netStack is exactly 2, so an IPv6-only
                        // stack gets IPv6 only from cache or local DNS.
                        if (this.netStack != 2) {
                            this.http6Result = new TimedResult<HttpDnsResult>(
                                new HttpDnsQuery(this.context, netTypeId, ConfigManager.getHttpInet6RetryCount(), timeoutMs, true, this.httpUrlConfigs));
                        }
                    }
                }
            }
        } catch (DnsException e) {
            // ignored: continue with the queries created so far
        }

        // The local lookup gets its own latch, so it can be waited on separately from the HTTP
        // queries.
        CountDownLatch localLatch = new CountDownLatch(1);
        QueryTask localTask = new QueryTask(localLatch, this.localResult, this.domain, this.netChannel, 3);
        ThreadPools.executor.execute(localTask);

        // one count per started http query
        CountDownLatch httpLatch;
        // The latch count equals the number of HTTP queries started; with none, the await below
        // returns true at once.
        if (this.httpResult == null && this.http6Result == null) {
            httpLatch = new CountDownLatch(0);
        }
        else if (this.httpResult != null && this.http6Result != null) {
            httpLatch = new CountDownLatch(2);
        }
        else {
            httpLatch = new CountDownLatch(1);
        }

        QueryTask httpTask = null;
        if (this.httpResult != null) {
            httpTask = new QueryTask(httpLatch, this.httpResult,
                    this.domain, this.netChannel, 1);
            ThreadPools.executor.execute(httpTask);
        }

        QueryTask http6Task = null;
        if (this.http6Result != null) {
            http6Task = new QueryTask(httpLatch, this.http6Result,
                    this.domain, this.netChannel, 2);
            ThreadPools.executor.execute(http6Task);
        }

        // Start time, used later to work out how much of timeoutMs is left for the local DNS wait.
        long countDownStart = System.currentTimeMillis();
        boolean timeout = false;
        try {
            // An interrupt is treated as a timeout, so the running queries are cancelled.
            timeout = !httpLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            timeout = true;
            Thread.currentThread().interrupt();
        }

        // A task result replaces the cached or empty value only if it is valid and holds at least
        // one address of its family.
        if (null != httpTask) {
            HttpDnsResult httpDnsResult = (HttpDnsResult) httpTask.getResult();
            if (HttpDnsResult.isValid(httpDnsResult) && httpDnsResult.hasIpv4()) {
                this.httpDnsResult = httpDnsResult;
            }
        }

        if (null != http6Task) {
            HttpDnsResult http6DnsResult = (HttpDnsResult) http6Task.getResult();
            if (HttpDnsResult.isValid(http6DnsResult) && http6DnsResult.hasIpv6()) {
                this.http6DnsResult = http6DnsResult;
            }
        }

        // On timeout every query is cancelled, the local one included, and whatever results are
        // available are then merged.
        if (timeout) {
            DnsLog.d("HttpDns(domain:%s), timeout", this.domain);
            //stop httpCall
            this.localResult.cancel();
            if (this.httpResult != null) this.httpResult.cancel();
            if (this.http6Result != null) this.http6Result.cancel();
        } else {
            DnsLog.d("HttpDns(domain:%s), not timeout", this.domain);
            // 开启等待本地解析逻辑, 当httpdns未返回ip时
            boolean wait = false;
            // The code waits for local DNS when the IPv4 HTTP query ran but gave no valid result,
            // or when no HTTP query was started at all.
            if (null != httpTask && !HttpDnsResult.isValid(this.httpDnsResult)) {
                wait = true;
            }
            if (null == httpTask && null == http6Task) {
                wait = true;
            }
            if (wait) {
                DnsLog.d("LocalDns(domain:%s), wait for local dns", this.domain);
                try {
                    // Remaining budget: for example, timeoutMs 2000 with 1500 ms already spent
                    // leaves 500 ms, and zero or less skips the wait.
                    int restTimeout = timeoutMs - (int) (System.currentTimeMillis() - countDownStart);
                    if (restTimeout > 0) {
                        timeout = !localLatch.await(restTimeout, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                    timeout = true;
                    Thread.currentThread().interrupt();
                }

                if (timeout) {
                    this.localResult.cancel();
                }
            } else {
                // HTTP DNS gave a usable answer, so the local query is committed rather than
                // waited for.
                this.localResult.commit();
            }
        }

        DnsLog.d("LocalDns(domain:%s), get rsp", this.domain);
        LocalDnsResult ldnsResult = (LocalDnsResult) localTask.getResult();
        // A null local result keeps the empty placeholder.
        if (null != ldnsResult) this.ldnsResult = ldnsResult;

        // mergeMode chooses between the two merge strategies, the same choice made on the cache
        // path above.
        if (this.mergeMode)
            this.totalResult = DnsResultMerger.mergeWithMode(this.netStack, this.ldnsResult, this.httpDnsResult, this.http6DnsResult);
        else
            this.totalResult = DnsResultMerger.merge(this.netStack, this.ldnsResult, this.httpDnsResult, this.http6DnsResult);

        this.resolved = true;
    }

    /**
     * Returns true when IPv4 is disabled or a cached IPv4 answer was found; a hit replaces
     * httpDnsResult and sets cacheHit for reporting.
     */
    private boolean tryInetCache(boolean useInet) {
        boolean useCache = false;
        if (useInet) {
            HttpDnsResult httpdnsCache = DnsCache.getIpv4(this.domain, this.netChannel);
            if (null != httpdnsCache) {
                DnsLog.d("HttpDns cache for Inet hit.");
                this.httpDnsResult = httpdnsCache;
                this.cacheHit = true;
                useCache = true;
            }
        } else {
            useCache = true;
        }
        return useCache;
    }

    /**
     * Works like tryInetCache, but for IPv6, filling http6DnsResult and cacheHit6.
     */
    private boolean tryInet6Cache(boolean useInet6) {
        boolean useCache6 = false;
        if (useInet6) {
            HttpDnsResult httpdnsCache6 = DnsCache.getIpv6(this.domain, this.netChannel);
            if (null != httpdnsCache6) {
                DnsLog.d("HttpDns cache for Inet6 hit.");
                this.http6DnsResult = httpdnsCache6;
                this.cacheHit6 = true;
                useCache6 = true;
            }
        } else {
            useCache6 = true;
        }
        return useCache6;
    }

    // compares local dns ips with the comma separated httpdns ips
    private String validateResult(String[] expected, String result) {
        // Result codes are as follows. 200 means every local address appears in the HTTP list. 400
        // means local has more addresses or one is missing. 300 means local has addresses but HTTP
        // has none. 201 means only HTTP has addresses, and 500 means both are empty. For example,
        // local {a} against "a,b" gives 200, and local {a,c} against "a,b" gives 400.
        boolean isResultEmpty = result.isEmpty();

        if (expected.length > 0) {
            if (!isResultEmpty) {
                ArrayList<String> httpIpList = new ArrayList<>(Arrays.asList(result.split(",")));
                // Case: local dns 返回的ip数量多于 httpdns 返回的ip
                if (expected.length > httpIpList.size()) return String.valueOf(400);
                // Case: local dns 的ip都在 httpdns 返回的ip list 中
                for (String ip: expected) {
                    if (!httpIpList.contains(ip)) return String.valueOf(400);
                }
                return String.valueOf(200);
            }
            // Case: httpdns 未返回ip
            return String.valueOf(300);
        } else {
            // Case: httpdns 有返回ip
            if (!isResultEmpty) return String.valueOf(201);
            return String.valueOf(500);
        }
    }
}
