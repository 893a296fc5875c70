package com.belmeno.mgpa.downloader.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belmeno.mgpa.downloader.DetectResult;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadInfo;
import com.belmeno.mgpa.downloader.DownloadPriority;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.downloader.DownloadType;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.db.DownloadDao;

import java.io.File;

class DefaultTaskFactory implements TaskFactory {

    /**
     * An empty file name becomes the url's last path segment (or "download_<id>"), an empty folder
     * the app's "download" files folder. mobileCanDownload picks ALL_NETWORK, else WIFI.
     */
    @Override
    public DownloadTask createTask(Context context, DownloadDao dao, int taskId, DownloadInfo downloadInfo) {
        String fileName = downloadInfo.fileName;
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(downloadInfo.url).getLastPathSegment();
            if (TextUtils.isEmpty(fileName) || fileName.contains("/") || fileName.equals("..") || fileName.equals(".")) {
                fileName = "download_" + taskId;
            }
        }
        String folderPath = downloadInfo.folderPath;
        if (TextUtils.isEmpty(folderPath)) {
            File dir = context.getExternalFilesDir("download");
            folderPath = (dir != null ? dir : new File(context.getFilesDir(), "download")).getAbsolutePath();
        }
        return new DownloadTask.Builder(taskId, downloadInfo.url)
                .fileName(fileName)
                .folderPath(folderPath)
                .businessId(downloadInfo.businessId == null ? "" : downloadInfo.businessId)
                .fileSize(downloadInfo.fileSize)
                .networkPolicy(downloadInfo.mobileCanDownload ? NetworkPolicy.ALL_NETWORK : NetworkPolicy.WIFI)
                .dao(dao)
                .build();
    }

    @Override
    public DownloadTaskInfo getTaskInfo(DownloadTask task) {
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.taskId = task.getTaskId();
        info.url = task.getUrl();
        info.fileName = task.getFileName();
        info.folderPath = task.getFolderPath();
        info.businessId = task.getBusinessId();
        info.downloadStatus = task.getDownloadStatus();
        info.progress = task.getProgress();
        info.fileSize = task.getFileSize();
        info.downloadedSize = task.getDownloadedSize();
        info.speed = task.getSpeed();
        info.errorDetail = task.getErrorDetail();
        info.pauseReason = task.getPauseReason();
        return info;
    }

    @Override
    public DownloadTask.Builder restoreTaskState(DownloadDao dao, int taskId, String path) {
        ContentValues row = dao.loadTask();
        DownloadTask.Builder builder = new DownloadTask.Builder(taskId, path).dao(dao);
        if (row == null) {
            return builder;
        }
        Integer errorCode = row.getAsInteger("error_code");
        return builder.fileName(row.getAsString("file_name"))
                .folderPath(row.getAsString("folder_path"))
                .businessId(row.getAsString("business_id"))
                .type(DownloadType.values()[intOf(row, "type")])
                .priority(DownloadPriority.values()[intOf(row, "priority")])
                .networkPolicy(NetworkPolicy.values()[intOf(row, "network_policy")])
                .createTime(longOf(row, "create_time"))
                .fileSize(longOf(row, "file_size"))
                .downloadedSize(longOf(row, "downloaded_size"))
                .downloadStatus(DownloadStatus.values()[intOf(row, "status")])
                .pauseReason(PauseReason.values()[intOf(row, "pause_reason")])
                .errorDetail(errorCode == null ? null : new DownloadErrorDetail(errorCode, row.getAsString("error_msg")))
                .detectResult(DetectResult.values()[intOf(row, "detect_result")]);
    }

    private static int intOf(ContentValues row, String key) {
        Integer value = row.getAsInteger(key);
        return value == null ? 0 : value;
    }

    private static long longOf(ContentValues row, String key) {
        Long value = row.getAsLong(key);
        return value == null ? 0L : value;
    }
}
