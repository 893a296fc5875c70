/*
 * Holds the platform tag in upper case.
 */
package com.belmeno.mgpa.bgdownload.core;

public abstract class BgConstants {

    public static final String PLATFORM_TAG = "tgpa".toUpperCase();
}
