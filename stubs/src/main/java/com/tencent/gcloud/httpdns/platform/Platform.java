/*
 * Stand-in for the GCloud platform layer (com.tencent.gcloud.httpdns.platform.Platform): install() binds the
 * engine message channel; here it keeps the config it was given.
 */
package com.tencent.gcloud.httpdns.platform;

public final class Platform {
    private static volatile IMessageChannelConfig sConfig;

    public static void install(IMessageChannelConfig config) {
        sConfig = config;
    }

    public static IMessageChannelConfig getInstalled() {
        return sConfig;
    }
}
