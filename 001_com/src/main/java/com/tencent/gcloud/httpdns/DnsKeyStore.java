package com.tencent.gcloud.httpdns;

/**
 * The domain key, and the address families (1 IPv4, 2 IPv6, 3 both) looked up per network type id
 * (-1 any, 0 cellular, 1 wifi). No network type has a narrower stack recorded, so every one asks for
 * both families.
 */
public final class DnsKeyStore {
    private static volatile String sKey = "";

    public static String getKey() {
        return sKey;
    }

    public static void setKey(String key) {
        sKey = key == null ? "" : key;
    }

    public static int getKeyType(int netTypeId) {
        return 3;
    }
}
