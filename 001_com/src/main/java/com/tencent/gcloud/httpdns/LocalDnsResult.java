package com.tencent.gcloud.httpdns;

/**
 * The addresses the local resolver gave.
 */
public final class LocalDnsResult {
    private final String[] ips;

    public LocalDnsResult(String[] ips) {
        this.ips = ips == null ? new String[0] : ips;
    }

    public static LocalDnsResult empty() {
        return new LocalDnsResult(null);
    }

    public String[] getIps() {
        return ips;
    }

    /**
     * The first IPv4 address, or "0".
     */
    public String getIp1() {
        for (String ip : ips) {
            if (AppUtil2.isIpv4(ip)) return ip;
        }
        return "0";
    }

    /**
     * The first IPv6 address, or "0".
     */
    public String getIp2() {
        for (String ip : ips) {
            if (AppUtil2.isIpv6(ip)) return ip;
        }
        return "0";
    }
}
