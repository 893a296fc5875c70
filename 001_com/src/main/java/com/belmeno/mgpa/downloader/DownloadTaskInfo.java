package com.belmeno.mgpa.downloader;

/**
 * A snapshot of one task, as listeners and queries see it.
 */
@NotProguard
public class DownloadTaskInfo {
    public int taskId;
    public String url;
    public String fileName;
    public String folderPath;
    public String businessId;
    public DownloadStatus downloadStatus;
    public int progress;
    public long fileSize;
    public long downloadedSize;
    /** bytes per second */
    public long speed;
    public DownloadErrorDetail errorDetail;
    public PauseReason pauseReason;

    @Override
    public String toString() {
        return "DownloadTaskInfo{taskId=" + taskId + ", url='" + url + "', fileName='" + fileName
                + "', status=" + downloadStatus + ", progress=" + progress + ", downloadedSize=" + downloadedSize + '}';
    }
}
