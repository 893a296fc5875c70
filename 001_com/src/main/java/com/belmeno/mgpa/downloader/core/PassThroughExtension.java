/*
 * Returns the given task unchanged from createTask, whatever the download type.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DownloadType;
import com.belmeno.mgpa.downloader.extension.TaskFactory;

//default
class PassThroughExtension implements TaskFactory {
    @Override
    public DownloadTask createTask(DownloadType type, DownloadTask task) {
        return task;
    }
}
