package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

/**
 * The servers handed down by remote config ("hdk"); not ready while none are.
 */
public final class CustomResolver implements DnsProvider {
    private volatile Object config;

    @Override
    public Object getConfig() {
        return config;
    }

    @Override
    public void init(Context context) {
        String hdk = ConfigManager.getDnsHdk();
        HttpUrlConfigs configs = HttpUrlConfigs.fromJson(HttpUrlConfigs.FROM_CLOUD, String.valueOf(hdk.hashCode()), hdk);
        config = TextUtils.isEmpty(hdk) || configs.mConfigs.isEmpty() ? null : configs;
    }
}
