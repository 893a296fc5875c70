package com.belmeno.mgpa.bgdownload.strategy;

/**
 * The download cores a cloud strategy can name, each by its tag.
 */
public enum DownloaderLibType {
    OWN("own"),
    KOG("kog"),
    KOG_V2("kog_v2"),
    PEACE("peace"),
    GCLOUD("gcloud");

    private final String tag;

    DownloaderLibType(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Case-insensitive; an unknown tag or null gives null.
     */
    public static DownloaderLibType convertFromTag(String tag) {
        for (DownloaderLibType type : values()) {
            if (type.tag.equalsIgnoreCase(tag)) {
                return type;
            }
        }
        return null;
    }
}
