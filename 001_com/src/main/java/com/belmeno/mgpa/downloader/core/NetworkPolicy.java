package com.belmeno.mgpa.downloader.core;

/**
 * Which networks a task may download on. ALL_NETWORK: any; WIFI: waits off WiFi; ONLY_WIFI: WiFi
 * only, never resumed on mobile.
 */
public enum NetworkPolicy {
    ALL_NETWORK,
    WIFI,
    ONLY_WIFI
}
