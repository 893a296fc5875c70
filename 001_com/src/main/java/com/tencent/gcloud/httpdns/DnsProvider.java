package com.tencent.gcloud.httpdns;

import android.content.Context;

/**
 * The resolver setup of one network type; ready once getConfig() is non-null.
 */
public interface DnsProvider {
    Object getConfig();

    void init(Context context);
}
