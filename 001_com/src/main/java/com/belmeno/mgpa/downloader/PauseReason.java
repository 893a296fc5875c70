package com.belmeno.mgpa.downloader;

@NotProguard
public enum PauseReason {
    NONE,
    MANUAL,
    NO_NETWORK,
    AUTO_PAUSE,
    REMOVE,
    RESTART
}
