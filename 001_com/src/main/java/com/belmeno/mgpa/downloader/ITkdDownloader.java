package com.belmeno.mgpa.downloader;

import java.util.List;

@NotProguard
public interface ITkdDownloader {
    int startDownload(String url);

    int startDownload(DownloadInfo downloadInfo);

    void pauseDownload(String url);

    void deleteDownload(String url);

    DownloadTaskInfo getDownload(String url);

    List<DownloadTaskInfo> getAllDownloadList();

    void addDownloadListener(DownloadListener listener);

    void removeDownloadListener(DownloadListener listener);

    String getSdkVersion();
}
