package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the HTTP DNS and local answers per enabled family (netStack bit 1 IPv4, bit 2 IPv6), the HTTP
 * answer first. merge keeps one address a family; mergeWithMode (ForAll) keeps all of them,
 * comma-joined. A family with no address, or not enabled, is "0".
 */
public final class DnsResultMerger {
    public static DnsResultSet merge(int netStack, LocalDnsResult local, HttpDnsResult http4, HttpDnsResult http6) {
        return build(netStack, local, http4, http6, false);
    }

    public static DnsResultSet mergeWithMode(int netStack, LocalDnsResult local, HttpDnsResult http4, HttpDnsResult http6) {
        return build(netStack, local, http4, http6, true);
    }

    private static DnsResultSet build(int netStack, LocalDnsResult local, HttpDnsResult http4, HttpDnsResult http6, boolean all) {
        String v4 = (netStack & 1) != 0 ? pick(local, http4, false, all) : "0";
        String v6 = (netStack & 2) != 0 ? pick(local, http6, true, all) : "0";
        return new DnsResultSet(v4, v6);
    }

    private static String pick(LocalDnsResult local, HttpDnsResult http, boolean v6, boolean all) {
        List<String> ips = new ArrayList<>();
        if (http != null) {
            for (String ip : http.getIpList()) {
                if (v6 ? AppUtil2.isIpv6(ip) : AppUtil2.isIpv4(ip)) ips.add(ip);
            }
        }
        if (ips.isEmpty() && local != null) {
            for (String ip : local.getIps()) {
                if (v6 ? AppUtil2.isIpv6(ip) : AppUtil2.isIpv4(ip)) ips.add(ip);
            }
        }
        if (ips.isEmpty()) {
            return "0";
        }
        return all ? TextUtils.join(",", ips) : ips.get(0);
    }
}
