package com.tencent.gcloud.httpdns.plugin;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.UrlBuilder;

public final class HttpUrlConfigsCreator {
    /**
     * The current servers, marked as given by the user, with the recursive token as their account id
     * (kept as they are while the token is empty).
     */
    public static HttpUrlConfigs createRecursiveConfigs(String token) {
        HttpUrlConfigs base = UrlBuilder.buildDefaultConfigs();
        HttpUrlConfigs configs = new HttpUrlConfigs(HttpUrlConfigs.FROM_USER, base.mHash);
        for (DnsServerConfig c : base.mConfigs) {
            DnsServerConfig copy = new DnsServerConfig();
            copy.id = TextUtils.isEmpty(token) ? c.id : token;
            copy.ip = c.ip;
            copy.key = c.key;
            copy.scheme = c.scheme;
            configs.mConfigs.add(copy);
        }
        return configs;
    }
}
