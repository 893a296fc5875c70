package com.belmeno.mgpa.bgdownload;

public interface IBgPreDownloader {
    boolean init(PreDownloadConfig config);

    void start();

    void stop();

    void updateTask();

    PreDownloadJobInfo getTasks();

    String queryTask(boolean isJson);

    void cleanPreDownloadFile(String[] neededList);

    void registerDownloadStatusListener(IPreDownloadJobListener listener);

    void unregisterDownloadStatusListener(IPreDownloadJobListener listener);

    void setBgPreDownloadCallback(IBgPreDownloadCallback callback);

    void destroy();
}
