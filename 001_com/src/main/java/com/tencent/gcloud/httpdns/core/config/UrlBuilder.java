/*
 * Builds the DNS servers to query and the request URLs for them. buildDefaultConfigs prefers
 * servers parsed from the remote "hdk" value and otherwise uses one server built from the local
 * dns id and key. buildUrl encodes the domain with the server's key, formats a query URL with the
 * server ip and id, and appends the current time in milliseconds. The IPv6 variant adds a type
 * parameter.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;
import com.tencent.gcloud.httpdns.DomainCodec;

import java.util.Locale;

public final class UrlBuilder {
    public static DnsServerConfig buildDefaultConfig() {
        DnsServerConfig baseConfig = new DnsServerConfig();
        baseConfig.id = ConfigStore.dnsId;
        // The id picks the address: exactly "1" gives the second one, and any other id gives the
        // first.
        baseConfig.ip = ConfigManager.isIsCooperator(baseConfig.id) ? "119.29.29.29" : "182.254.116.117";
        baseConfig.key = ConfigManager.getDnsKey();
        return baseConfig;
    }

    public static HttpUrlConfigs buildDefaultConfigs() {
        // Servers handed down by remote config ("hdk") are taken instead of the built-in one.
        String hdk = ConfigManager.getDnsHdk();
        if (!TextUtils.isEmpty(hdk)) {
            // The hash is the hdk string's hashCode, so an identical hdk always yields the same
            // hash.
            HttpUrlConfigs cloud = HttpUrlConfigs.fromJson(HttpUrlConfigs.FROM_CLOUD, String.valueOf(hdk.hashCode()), hdk);
            // A non-empty hdk that yields no servers falls through to the built-in server.
            if (!cloud.mConfigs.isEmpty()) {
                return cloud;
            }
        }
        // The fallback is tagged FROM_NONE with an empty hash.
        HttpUrlConfigs configs = new HttpUrlConfigs(HttpUrlConfigs.FROM_NONE, "");
        configs.mConfigs.add(buildDefaultConfig());
        return configs;
    }

    private static String buildTimestampParam() {
        // Each call appends the current time, so two URLs for the same domain differ.
        return "&tsts=" + System.currentTimeMillis();
    }

    static String buildUrl(DnsServerConfig config, String domain) {
        if (config == null || TextUtils.isEmpty(domain)) {
            return "";
        }

        String encodedDomain = DomainCodec.encode(domain, config.key);
        // An empty encoding or missing server id yields "" instead of a partial URL.
        if (TextUtils.isEmpty(encodedDomain) || TextUtils.isEmpty(config.id)) {
            return "";
        }

        // Locale.US keeps formatting independent of the device locale, and clientip and ttl are
        // always "1".
        String url = String.format(Locale.US,
                "http://%s/d?dn=%s&clientip=%s&ttl=%s&id=%s",
                config.ip, encodedDomain,
                "1", "1", config.id);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + buildTimestampParam();
    }

    static String buildInet6Url(DnsServerConfig config, String domain) {
        String v4Url = buildUrl(config, domain);
        if (TextUtils.isEmpty(v4Url)) {
            return "";
        }

        // Appended after the timestamp, so the IPv6 URL is the full IPv4 URL plus this parameter.
        return v4Url + "&type=aaaa";
    }
}
