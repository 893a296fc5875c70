package com.belmeno.mgpa.downloader.dns;

import com.belmeno.mgpa.downloader.NotProguard;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the downloader.
 */
@NotProguard
public interface IDnsManager {
    List<InetAddress> lookup(String host) throws UnknownHostException;
}
