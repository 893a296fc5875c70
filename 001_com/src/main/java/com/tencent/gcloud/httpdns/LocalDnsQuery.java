package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Local DNS lookup through the system resolver (InetAddress), or the resolver set with setResolver.
 */
public final class LocalDnsQuery implements TimedResult.Query<LocalDnsResult> {
    /**
     * Where local lookups go.
     */
    public interface Resolver {
        InetAddress[] lookup(String host) throws UnknownHostException;
    }

    private static volatile Resolver sResolver = InetAddress::getAllByName;

    public static void setResolver(Resolver resolver) {
        sResolver = resolver == null ? InetAddress::getAllByName : resolver;
    }

    public LocalDnsQuery(Context context, int netTypeId) {
    }

    @Override
    public LocalDnsResult query(String domain) {
        try {
            InetAddress[] addrs = sResolver.lookup(domain);
            String[] ips = new String[addrs.length];
            for (int i = 0; i < addrs.length; i++) {
                ips[i] = addrs[i].getHostAddress();
            }
            return new LocalDnsResult(ips);
        } catch (UnknownHostException e) {
            return LocalDnsResult.empty();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public int getRetryCount() {
        return 0;
    }
}
