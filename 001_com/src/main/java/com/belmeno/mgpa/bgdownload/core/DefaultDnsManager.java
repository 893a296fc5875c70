package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.downloader.dns.IDnsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * System DNS with a cache per network: answers are kept while the network (its getUrl identity)
 * stays the same and dropped when it changes.
 */
public class DefaultDnsManager implements IDnsManager {
    private final NetworkWatcher networkWatcher;
    private final Map<String, List<InetAddress>> cache = new HashMap<>();
    private String cacheNetwork;

    public DefaultDnsManager(NetworkWatcher networkWatcher) {
        this.networkWatcher = networkWatcher;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        String network = networkWatcher.getUrl();
        synchronized (cache) {
            if (!network.equals(cacheNetwork)) {
                cache.clear();
                cacheNetwork = network;
            }
            List<InetAddress> hit = cache.get(host);
            if (hit != null) {
                return hit;
            }
        }
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(host));
        synchronized (cache) {
            cache.put(host, addresses);
        }
        return addresses;
    }
}
