package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP DNS answer, read from the line "ip;ip|clientip,ttl" (or "ip;ip,ttl").
 */
public final class HttpDnsResult {
    private final List<String> ips = new ArrayList<>();
    private int ttl = 0;
    private String clientIp = "";

    public static HttpDnsResult empty() {
        return new HttpDnsResult();
    }

    public static boolean isValid(HttpDnsResult r) {
        return r != null && !r.ips.isEmpty();
    }

    /**
     * Only IP literals are kept; a line without any gives an empty result.
     */
    public static HttpDnsResult parse(String line) {
        HttpDnsResult r = new HttpDnsResult();
        if (TextUtils.isEmpty(line)) {
            return r;
        }
        line = line.trim();
        String ipPart = line;
        String rest = "";
        int bar = line.indexOf('|');
        int comma = line.lastIndexOf(',');
        if (bar >= 0) {
            ipPart = line.substring(0, bar);
            rest = line.substring(bar + 1);
            int c = rest.indexOf(',');
            r.clientIp = c >= 0 ? rest.substring(0, c) : rest;
            rest = c >= 0 ? rest.substring(c + 1) : "";
        } else if (comma >= 0) {
            ipPart = line.substring(0, comma);
            rest = line.substring(comma + 1);
        }
        try {
            r.ttl = rest.isEmpty() ? 0 : Integer.parseInt(rest.trim());
        } catch (NumberFormatException e) {
            r.ttl = 0;
        }
        for (String ip : ipPart.split(";")) {
            ip = ip.trim();
            if (AppUtil2.isIpv4(ip) || AppUtil2.isIpv6(ip)) {
                r.ips.add(ip);
            }
        }
        return r;
    }

    public String getIps() {
        return TextUtils.join(",", ips);
    }

    List<String> getIpList() {
        return ips;
    }

    public int getTtl() {
        return ttl;
    }

    public String getClientIp() {
        return clientIp;
    }

    public boolean hasIpv4() {
        for (String ip : ips) {
            if (AppUtil2.isIpv4(ip)) return true;
        }
        return false;
    }

    public boolean hasIpv6() {
        for (String ip : ips) {
            if (AppUtil2.isIpv6(ip)) return true;
        }
        return false;
    }
}
