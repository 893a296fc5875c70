package com.tencent.gcloud.httpdns.core;

/**
 * Told by ConnectivityChangeReceiver when the network type changes, after the cache is cleared.
 */
public interface NetworkChangeListener {
    void onChange();
}
