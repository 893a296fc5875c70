package com.belmeno.mgpa.downloader.utils;

import com.belmeno.mgpa.downloader.NotProguard;

/**
 * Where the downloader's log lines go.
 */
@NotProguard
public interface IDownloadLogger {
    void log(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg, Throwable t);
}
