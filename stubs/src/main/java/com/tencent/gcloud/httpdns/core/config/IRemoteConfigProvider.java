/*
 * Part of the HTTP DNS library's config plumbing (com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider):
 * the remote-config source interface. It sits in stubs because the GCloud core stand-in
 * (config.GCloudCoreRemoteConfigProvider) implements it; 001_com's RemoteConfigHolder reads through it.
 */
package com.tencent.gcloud.httpdns.core.config;

public interface IRemoteConfigProvider {
    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);
}
