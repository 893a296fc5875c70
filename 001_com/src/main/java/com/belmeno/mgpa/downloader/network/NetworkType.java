package com.belmeno.mgpa.downloader.network;

/**
 * QUEEN is a free (WiFi-like) network and is treated as WIFI.
 */
public enum NetworkType {
    WIFI,
    MOBILE,
    NO_NETWORK,
    UNKNOWN,
    QUEEN
}
