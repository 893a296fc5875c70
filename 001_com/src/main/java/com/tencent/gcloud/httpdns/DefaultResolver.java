package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.core.config.UrlBuilder;

/**
 * The built-in servers (UrlBuilder's configs), ready at init.
 */
public final class DefaultResolver implements DnsProvider {
    private volatile Object config;

    @Override
    public Object getConfig() {
        return config;
    }

    @Override
    public void init(Context context) {
        config = UrlBuilder.buildDefaultConfigs();
    }
}
