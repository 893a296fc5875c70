package com.belmeno.mgpa.downloader;

/**
 * The kind of a task, for the task extension to build the right DownloadTask.
 */
@NotProguard
public enum DownloadType {
    NORMAL
}
