/*
 * Wraps the shared TkdDownload downloader so that the downloads it starts are tagged with one
 * business id and can later be listed apart from other users of the same downloader. init builds
 * the downloader config and must run before any other method, because every other method
 * dereferences the downloader field it sets. A task counts as finished only when the downloader
 * reports COMPLETE and the target file is still on disk.
 */
package com.belmeno.mgpa.bgdownload;

import android.content.Context;

import androidx.annotation.Keep;

import com.belmeno.mgpa.downloader.DownloadInfo;
import com.belmeno.mgpa.downloader.DownloadListener;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.downloader.ITkdDownloader;
import com.belmeno.mgpa.downloader.TkdDownload;
import com.belmeno.mgpa.downloader.TkdDownloaderConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Keep
public class DownloadManager {
    /**
     * Attached to each task by statDownload and used by getAllDownloads as its filter.
     */
    public final static String BUSINESS_ID = "mgpa-down";
    /**
     * Stays null until init runs. Any other method called before that throws a
     * NullPointerException.
     */
    ITkdDownloader tkdDownload;

    public void deleteDownload(String url) {

        tkdDownload.deleteDownload(url);
    }

    public List<DownloadTaskInfo> getAllDownloads() {
        List<DownloadTaskInfo> list = new ArrayList<>();
        for (DownloadTaskInfo downloadTaskInfo : tkdDownload.getAllDownloadList()) {
            // Keeps only the tasks carrying this manager's business id. Tasks started elsewhere
            // under another id are left out.
            if (downloadTaskInfo.businessId.equals(BUSINESS_ID)) {
                list.add(downloadTaskInfo);
            }
        }
        return list;
    }

    public DownloadTaskInfo getDownload(String url) {
        return tkdDownload.getDownload(url);
    }

    public void init(Context context, boolean autoResumeByWiFi, int startCount) {
        TkdDownloaderConfig downloaderConfig = new TkdDownloaderConfig.Builder().isAutoResumeByWiFi(autoResumeByWiFi).maxDownloadCountSameTime(startCount).build();
        // The application context is passed on rather than the caller's context, so a short-lived
        // Activity is not what the downloader holds.
        TkdDownload.init(context.getApplicationContext(), downloaderConfig);
        tkdDownload = TkdDownload.downloader();
    }

    public boolean isFinish(String url) {

        DownloadTaskInfo downloadTaskInfo = tkdDownload.getDownload(url);

        // Both checks are needed: a COMPLETE record whose file was later deleted yields false, and
        // so does an unknown url.
        if (downloadTaskInfo != null && downloadTaskInfo.downloadStatus == DownloadStatus.COMPLETE) {
            String fille = downloadTaskInfo.folderPath + File.separator + downloadTaskInfo.fileName;

            File file = new File(fille);
            return file.exists();
        }

        return false;
    }

    public void pauseDownload(String url) {
        tkdDownload.pauseDownload(url);
    }

    public void registerListener(DownloadListener downloadListener) {
        tkdDownload.addDownloadListener(downloadListener);
    }

    public int statDownload(String url, String path) {
        // The file is placed under the given folder path and tagged with BUSINESS_ID. The int
        // result is whatever the downloader's startDownload returns.
        DownloadInfo downloadInfo = new DownloadInfo.Builder(url).businessId(BUSINESS_ID).folderPath(path).build();
        return tkdDownload.startDownload(downloadInfo);
    }

    public void unRegisterListener(DownloadListener downloadListener) {
        tkdDownload.removeDownloadListener(downloadListener);
    }
}
