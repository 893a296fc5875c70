package com.belmeno.mgpa.downloader;

import android.content.Context;

import com.belmeno.mgpa.downloader.core.DownloadManager;

/**
 * Entry point: one DownloadManager per process, made by the first init (later configs are
 * ignored).
 */
@NotProguard
public final class TkdDownload {
    private static volatile DownloadManager sManager;

    private TkdDownload() {
    }

    public static void init(Context context, TkdDownloaderConfig config) {
        if (sManager == null) {
            synchronized (TkdDownload.class) {
                if (sManager == null) {
                    sManager = new DownloadManager(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context, config);
                }
            }
        }
    }

    /**
     * The shared downloader, or null before init.
     */
    public static ITkdDownloader downloader() {
        return sManager;
    }

    public static ITkdDownloader downloader(Context context, TkdDownloaderConfig config) {
        init(context, config);
        return sManager;
    }
}
