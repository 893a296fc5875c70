package com.belmeno.mgpa.downloader;

@NotProguard
public interface DownloadListener {
    void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo info);
}
