/*
 * Holds the shared name prefix and the strings built from it for log tags, the cloud URL and
 * domain keys, and resource suffixes.
 */
package com.belmeno.mgpa.gradish;

public abstract class SdkConstants {
    public static final String SDK_NAME = "tgpa".toUpperCase();
    public static final String TAG_PREFIX = SDK_NAME;

    public static String CLOUD_SUFFIX = ".tgpacloud";

    public static String PD_CLOUD_SUFFIX = ".tgpapdcloud";

    public static String SPA_SUFFIX = ".tgpaspa";

    public static final String CLOUD_URL_KEY = TAG_PREFIX + "_CLOUD_URL";
    public static final String DOMAIN_KEY = TAG_PREFIX + ".Domain";
}
