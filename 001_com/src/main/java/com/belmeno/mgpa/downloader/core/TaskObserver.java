/*
 * Lets download listeners be added or removed, and sends a task's status changes to them.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DownloadListener;
import com.belmeno.mgpa.downloader.DownloadStatus;

/**
 * 观察者
 */
public interface TaskObserver {
    void addListener(DownloadListener listener);

    void removeListener(DownloadListener listener);

    void notifyStatus(DownloadStatus status, DownloadTask task);
}
