package com.belmeno.mgpa.downloader;

@NotProguard
public enum DownloadStatus {
    CREATE,
    WAITING,
    START,
    PROGRESS,
    PAUSE,
    COMPLETE,
    FAILED,
    RESTART,
    DELETE
}
