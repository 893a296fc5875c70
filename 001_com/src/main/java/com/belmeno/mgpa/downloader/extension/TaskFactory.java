/*
 * Builds a DownloadTask for the given DownloadType, receiving the default task as
 * defaultTaskHolder.
 */
package com.belmeno.mgpa.downloader.extension;

import com.belmeno.mgpa.downloader.DownloadType;
import com.belmeno.mgpa.downloader.core.DownloadTask;

/**
 * 任务工厂
 */
public interface TaskFactory {
    DownloadTask createTask(DownloadType type, DownloadTask defaultTaskHolder);
}
