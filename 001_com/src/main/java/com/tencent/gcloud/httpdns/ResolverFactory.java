/*
 * Maps a resolver type to a DnsProvider: 1 gives CustomResolver, and every other value gives
 * DefaultResolver.
 */
package com.tencent.gcloud.httpdns;

public class ResolverFactory {
    public static DnsProvider create(int type) {
        switch (type) {
            case 0:
                return new DefaultResolver();
            case 1:
                return new CustomResolver();
            default:
                return new DefaultResolver();
        }
    }
}
