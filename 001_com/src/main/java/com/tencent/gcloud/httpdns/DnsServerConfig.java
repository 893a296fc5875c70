package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One HTTP DNS server: account id, address ("host" or "host:port"), domain key and scheme.
 */
public final class DnsServerConfig {
    public String id;
    public String ip;
    public String key;
    public String scheme;

    /**
     * Reads {"id":..,"ip":..,"key":..,"scheme":..}; null when the text is no JSON object or has no ip.
     */
    public static DnsServerConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            DnsServerConfig c = new DnsServerConfig();
            c.id = o.optString("id", "");
            c.ip = o.optString("ip", "");
            c.key = o.optString("key", "");
            c.scheme = o.optString("scheme", "http");
            return TextUtils.isEmpty(c.ip) ? null : c;
        } catch (Exception e) {
            return null;
        }
    }
}
