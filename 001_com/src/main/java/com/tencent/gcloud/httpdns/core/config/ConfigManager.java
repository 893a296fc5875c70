/*
 * Static facade over two sources. Values set locally at init (app id, dns id, key, open id,
 * timeout) go to ConfigStore. Values from a remote provider (retry counts, channel, hdk) come from
 * RemoteConfigHolder. Setters trim their input and ignore empty or non-positive values, so
 * defaults or earlier values survive. Getters for remote values time and log each lookup, and the
 * URL getters return "" for an empty domain and otherwise delegate to UrlBuilder.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

/**
 * configuration helper
 */
public final class ConfigManager {
    /** retry key in inet 4*/
    public static final String DNS_HTTP_INET_RETRY_KEY = "hdns_retry_ctl";
    /** retry key in inet 6*/
    public static final String DNS_HTTP_INET6_RETRY_KEY = "hdns_4a_retry_ctl";
    /** 是否使用http dns解析*/
    public static final String DNS_CHANNEL_KEY = "useHttpDns";

    /**
     * 获取HTTP DNS的请求地址
     */
    public static String getHttpDnsUrl(DnsServerConfig config, String domain) {
        // Null or empty domains yield "" without touching the server config.
        if (TextUtils.isEmpty(domain)) {
            return "";
        } else {
            return UrlBuilder.buildUrl(config, domain);
        }
    }

    /**
     * 获取HTTP DNS的IPv6请求地址
     */
    public static String getHttpDnsInet6Url(DnsServerConfig config, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        } else {
            // The IPv6 URL is built from the IPv4 one, so it is empty in the same cases.
            return UrlBuilder.buildInet6Url(config, domain);
        }
    }

    /**
     * 获取重试次数
     * @return 配置的重试次数，无配置则返回默认值
     */
    public static int getHttpInetRetryCount() {
        // elapsedRealtime is monotonic, so the logged cost is the provider lookup time in
        // milliseconds.
        long start = SystemClock.elapsedRealtime();
        // Never below 1: a provider value of zero or less is replaced by 3.
        int count = RemoteConfigHolder.getInetRetryCount();
        DnsLog.d("GetKey::: hdns_retry_ctl: %d, cost %d ms", count, SystemClock.elapsedRealtime() - start);
        return count;
    }

    public static int getHttpInet6RetryCount() {
        long start = SystemClock.elapsedRealtime();
        // Unlike the IPv4 count, the provider's value is returned unchecked and may be zero or
        // negative.
        int count = RemoteConfigHolder.getInet6RetryCount();
        DnsLog.d("GetKey::: hdns_4a_retry_ctl: %d, cost %d ms", count, SystemClock.elapsedRealtime() - start);
        return count;
    }

    /**
     * 获取HTTP DNS的domain ID
     */
    public static String getDnsId() {
        // Defaults to "1" until a non-empty id is set.
        return ConfigStore.dnsId;
    }

    public static void setDnsId(String dnsId) {
        if (TextUtils.isEmpty(dnsId)) {
            return;
        }

        ConfigStore.dnsId = dnsId.trim();
    }

    /**
     * 获取HTTP DNS的domain key
     */
    public static String getDnsKey() {
        return ConfigStore.getDnsKey();
    }

    /**
     * 获取hdk配置
     */
    public static String getDnsHdk() {
        long start = SystemClock.elapsedRealtime();
        // Returns "" when no provider is set, which makes UrlBuilder use its built-in server.
        String hdk = RemoteConfigHolder.getHdk();
        DnsLog.d("GetKey::: hdk: %s, cost %d ms", hdk, SystemClock.elapsedRealtime() - start);
        return hdk;
    }

    public static void setDnsKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            ConfigStore.setDnsKey(key.trim());
        }
    }

    /******************* AppId **************************/

    /**
     * 获取APP ID
     */
    public static String getAppId() {
        return ConfigStore.appId;
    }

    /**
     * 设置APP ID
     */
    public static void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            ConfigStore.appId = appId.trim();
        }
    }

    /******************* Open id **************************/

    /**
     * 获取Open ID
     */
    public static String getOpenId() {
        return ConfigStore.openId;
    }

    /**
     * 设置Open ID
     */
    public static void setOpenId(String openId) {
        if (!TextUtils.isEmpty(openId)) {
            ConfigStore.openId = openId.trim();
        }
    }

    /******************* dns channel **************************/

    /**
     * @return 获取http dns开关
     */
    public static int getDnsChannel() {
        long start = SystemClock.elapsedRealtime();
        // Always 0, 1 or 2; anything else from the provider becomes 1.
        int channel = RemoteConfigHolder.getDnsChannel();
        DnsLog.d("GetKey::: useHttpDns: %d, cost %d ms", channel, SystemClock.elapsedRealtime() - start);
        return channel;
    }

    /******************* IsCooperator **************************/

    /**
     * 是否是合作方数据
     *
     * @param dnsId id
     * @return true为合作方数据
     */
    public static boolean isIsCooperator(String dnsId) {
        // Only the exact string "1" returns false; null or any other id returns true.
        return !"1".equals(dnsId);
    }

    /******************* timeout **************************/

    /**
     * 获取timeout
     */
    public static int getTimeout() {
        return ConfigStore.timeout;
    }

    /**
     * 设置timeout
     */
    public static void setTimeout(int timeout) {
        // Zero or negative values are ignored, keeping the previous timeout, which defaults to
        // 2000.
        if (timeout > 0) {
            ConfigStore.timeout = timeout;
        }
    }

    public static boolean isDnsChannelValid(int channel) {
        return channel == 0 || 1 == channel || 2 == channel;
    }

    public static boolean isHttpInetRetryCountValid(int count){
        return count > 0;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        // Passing null makes every remote getter fall back to its default.
        RemoteConfigHolder.setProvider(provider);
    }
}
