/*
 * Stand-in for the GCloud core's remote config as HTTP DNS reads it (com.tencent.gcloud.httpdns.config.
 * GCloudCoreRemoteConfigProvider): keys the server would hand down ("hdk" = JSON list of resolver servers,
 * "useHttpDns", "hdns_retry_ctl", "hdns_4a_retry_ctl"). A value is what set() stored, else the system property
 * "gcloud.remote.<key>" (for a run by hand), else the caller's default.
 */
package com.tencent.gcloud.httpdns.config;

import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GCloudCoreRemoteConfigProvider implements IRemoteConfigProvider {
    private static final Map<String, String> sValues = new ConcurrentHashMap<>();

    /** Test/start hook: the value the remote config hands down for key (null removes it). */
    public static void set(String key, String value) {
        if (value == null) {
            sValues.remove(key);
        } else {
            sValues.put(key, value);
        }
    }

    public static void clear() {
        sValues.clear();
    }

    private static String lookup(String key) {
        String v = sValues.get(key);
        return v != null ? v : System.getProperty("gcloud.remote." + key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String v = lookup(key);
        return v != null ? v : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String v = lookup(key);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
