package com.belmeno.mgpa.bgdownload;

/**
 * A job's stages in the order they happen; callers compare ordinals (before/after INFO_FETCH_END).
 */
public enum PreDownloadJobStatus {
    JOB_CREATE,
    INFO_FETCH_START,
    INFO_FETCH_END,
    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_PAUSE,
    FOLLOW_END
}
