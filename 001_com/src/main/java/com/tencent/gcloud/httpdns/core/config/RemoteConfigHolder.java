/*
 * Reads remote values through one static provider. With no provider, each getter returns a
 * built-in default: "" for hdk, 1 for the IPv6 retry count, 3 for the IPv4 retry count and 1 for
 * the channel.
 */
package com.tencent.gcloud.httpdns.core.config;

/**
 * remote config holder
 */
public final class RemoteConfigHolder {
    private static IRemoteConfigProvider provider = null;

    static void setProvider(IRemoteConfigProvider provider) {
        RemoteConfigHolder.provider = provider;
    }

    static String getHdk() {
        if (provider == null) {
            return "";
        }

        return provider.getString("hdk", "");
    }

    static int getInet6RetryCount() {
        if (provider == null) {
            return 1;
        }

        // The provider's value is returned as is, without validation.
        return provider.getInt(ConfigManager.DNS_HTTP_INET6_RETRY_KEY, 1);
    }

    static int getInetRetryCount() {
        if (provider == null) {
            return 3;
        }

        // Invalid values are replaced: a provider value of 0 or -2 becomes 3.
        int count = provider.getInt(ConfigManager.DNS_HTTP_INET_RETRY_KEY, 3);
        if (!ConfigManager.isHttpInetRetryCountValid(count)) {
            count = 3;
        }
        return count;
    }

    static int getDnsChannel() {
        if (provider == null) {
            return 1;
        }

        int channel = provider.getInt(ConfigManager.DNS_CHANNEL_KEY, 1);
        if (!ConfigManager.isDnsChannelValid(channel)) {
            // An out-of-range channel such as 5 becomes 1.
            channel = 1;
        }
        return channel;
    }
}
