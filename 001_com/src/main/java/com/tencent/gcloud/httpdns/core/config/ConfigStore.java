/*
 * Package-private static fields hold the locally set configuration and its defaults, while the DNS
 * key is forwarded to DnsKeyStore instead of stored here.
 */
package com.tencent.gcloud.httpdns.core.config;

import com.tencent.gcloud.httpdns.DnsKeyStore;

/**
 * in-memory 配置数据
 */
final class ConfigStore {
    /**
     * app id
     */
    static String appId = "";
    /**
     * dns id
     */
    static String dnsId = "1";
    /**
     * 超时时间
     */
    static int timeout = 2000;
    static String openId = "NULL";

    static String getDnsKey() {
        return DnsKeyStore.getKey();
    }

    static void setDnsKey(String key) {
        DnsKeyStore.setKey(key);
    }
}
