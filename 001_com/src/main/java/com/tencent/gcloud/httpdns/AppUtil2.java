package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.util.regex.Pattern;

public final class AppUtil2 {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    public static String getBundleId(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isIpv4Address(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    /**
     * Only hex digits, ':' and '.' with at least one ':' are parsed, so a host name never reaches a
     * resolver.
     */
    public static boolean isIpv6Address(String s) {
        if (s == null || s.indexOf(':') < 0 || !IPV6_CHARS.matcher(s).matches()) {
            return false;
        }
        try {
            return InetAddress.getByName(s).getAddress().length == 16;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isIpv4(String s) {
        return isIpv4Address(s);
    }

    public static boolean isIpv6(String s) {
        return isIpv6Address(s);
    }
}
