/*
 * Holds two static logging hooks; as written, both bodies do nothing.
 */
package com.belmeno.mgpa.downloader;

public abstract class DownloadLog {


    public static void clearLog() {
    }

    public static void log(String text) {
    }
}
