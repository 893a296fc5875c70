/*
 * Keeps one DnsProvider for each network type from 0 to 4, created through ResolverFactory on
 * first request and initialised with the caller's context. Each type has its own lock object,
 * itself created under the class lock. This lock serialises creation and re-initialisation for
 * that type while other types proceed in parallel.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsProviderCache {
    private static class CacheEntry {
        public DnsProvider provider;
        public long createdAt;
    }

    private final static Map<Integer, CacheEntry> providers = new ConcurrentHashMap<>();
    private final static Object [] locks = new Object[5];


    public static DnsProvider getProvider(Context context, int netType) {
        if(netType < 0 || netType >= 5) {
            return null;
        }

        Object lock = null;

        synchronized(DnsProviderCache.class) {
          if(locks[netType] == null) {
              locks[netType] = new Object();
          }

          lock = locks[netType];
        }

        synchronized(lock) {
            if(providers.containsKey(netType)) {
                CacheEntry en = providers.get(netType);
                if(en == null) {
                    providers.remove(netType);
                    return null;
                }

                long now = System.currentTimeMillis();

                // retry initialization at most every five minutes while nothing is loaded
                if(en.provider != null && en.provider.getConfig() == null){
                    if(now - en.createdAt > 5 * 60 * 1000) {
                        en.provider.init(context);
                        en.createdAt = System.currentTimeMillis();
                    }
                }
                return en.provider;
            }

            DnsProvider p = ResolverFactory.create(netType);
            CacheEntry en = new CacheEntry();
            en.createdAt = System.currentTimeMillis();
            en.provider = p;
            providers.put(netType, en);
            p.init(context);
            return p;
        }
    }

    /**
     * Checks without taking a lock; a negative type counts as ready and an uncached type as not
     * ready.
     */
    public static boolean isProviderReady(int netType) {
        if(netType < 0) {
            return true;
        }

        if(providers.containsKey(netType)) {
            return providers.get(netType).provider.getConfig() != null;
        }

        return false;
    }
}
