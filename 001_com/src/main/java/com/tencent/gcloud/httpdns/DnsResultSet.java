package com.tencent.gcloud.httpdns;

/**
 * The answer of one lookup: the IPv4 and IPv6 parts ("0" when none), shown as "v4;v6".
 */
public final class DnsResultSet {
    public static final class Family {
        public String ips;

        Family(String ips) {
            this.ips = ips;
        }
    }

    public final Family ipv4;
    public final Family ipv6;

    public DnsResultSet(String v4, String v6) {
        ipv4 = new Family(v4);
        ipv6 = new Family(v6);
    }

    public static DnsResultSet empty() {
        return new DnsResultSet("0", "0");
    }

    public String[] getIps() {
        return new String[]{ipv4.ips, ipv6.ips};
    }

    @Override
    public String toString() {
        return ipv4.ips + ";" + ipv6.ips;
    }
}
