/*
 * Operations a pre-download controller exposes: start, stop, destroy, fetch tasks, delete files
 * and query tasks.
 */
package com.belmeno.mgpa.bgdownload.core;

public interface PreDownloadController {
    void startDownload();

    long getDownloadSized();

    void stop();

    void destroy();

    void fetchPreDownloadTasks();

    void startDownloadFollow();

    void deletePreDownloadFiles(String[] urls);

    String queryTask(boolean isDetail);
}
