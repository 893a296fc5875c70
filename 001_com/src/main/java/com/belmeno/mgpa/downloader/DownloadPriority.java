package com.belmeno.mgpa.downloader;

/**
 * A smaller value is scheduled first; HIGH also starts without waiting for a free slot.
 */
@NotProguard
public enum DownloadPriority {
    HIGH(0),
    NORMAL(1);

    private final int value;

    DownloadPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
