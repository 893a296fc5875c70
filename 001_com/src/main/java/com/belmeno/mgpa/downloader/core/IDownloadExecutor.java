package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.NotProguard;

/**
 * Runs the download workers.
 */
@NotProguard
public interface IDownloadExecutor {
    void execute(Runnable runnable);
}
