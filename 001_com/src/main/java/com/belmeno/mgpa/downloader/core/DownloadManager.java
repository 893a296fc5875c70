/*
 * The public entry point of the downloader. The constructor builds the settings, a task factory,
 * the DAO and the scheduler in that order, and the scheduler receives both settings and DAO.
 * start, pause and delete do their cheap checks on the caller's thread, then queue a Runnable on
 * the scheduler that looks up the task by URL and acts on it. getAllDownloadList and getDownload
 * query the DAO directly on the caller's thread. Listener calls go to the shared dispatcher
 * singleton through the settings.
 */
package com.belmeno.mgpa.downloader.core;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.HttpUtils;
import com.belmeno.mgpa.bgdownload.core.PreDownloadEnvironment;
import com.belmeno.mgpa.downloader.DownloadInfo;
import com.belmeno.mgpa.downloader.DownloadListener;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.downloader.ITkdDownloader;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.TkdDownloaderConfig;
import com.belmeno.mgpa.downloader.db.DownloadDatabase;
import com.belmeno.mgpa.downloader.db.DownloadTaskDao;
import com.belmeno.mgpa.downloader.network.NetworkType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 接口调用入口，默认将所有的请求参数都封装为Runnable，添加到任务调度器{@link TaskScheduler}中
 * 由{@link DownloadScheduler} 进行真正的调度、队列管理
 */
public class DownloadManager implements ITkdDownloader {

    /**
     * The adapted settings, passed to the scheduler and used here for the network check and for
     * listener registration.
     */
    private final PreDownloadEnvironment downloaderConfig;
    private final DownloadTaskDao taskDao;
    private final TaskFactory taskInfoConverter;
    private final TaskScheduler taskScheduler;

    /**
     * The settings are built first, and that step hands any configured logger to DownloadLog
     * before the database and scheduler are created.
     */
    public DownloadManager(Context context, TkdDownloaderConfig dConfig) {

        this.downloaderConfig = new DownloaderSettings(context, dConfig);
        this.taskInfoConverter = new DefaultTaskFactory();
        this.taskDao = DownloadDatabase.create(context, taskInfoConverter, new PassThroughExtension());
        this.taskScheduler = new DownloadScheduler(downloaderConfig, taskDao);
    }

    @Override
    public void addDownloadListener(DownloadListener downloadListener) {
        DownloadLog.log("TKD_DOWN::Manager", "ADD_LISTENER called with: listener = [" + downloadListener + "]");
        // Listeners live on the process-wide CallbackDispatcher, so they are shared by every
        // DownloadManager instance.
        downloaderConfig.getStorageConfig().addListener(downloadListener);
    }

    @Override
    public void deleteDownload(final String url) {
        DownloadLog.log("TKD_DOWN::Manager", "DELETE_DOWNLOAD called with: url = [" + url + "]");
        // A null or empty URL is dropped silently, with no error code or log line beyond the call
        // log.
        if (!TextUtils.isEmpty(url)) {
            // The task lookup happens inside the runnable, on the scheduler, not on the caller's
            // thread.
            taskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTask task = taskDao.findTask(url);
                    if (task != null) {
                        DownloadLog.log("TKD_DOWN::Manager", "DELETE_DOWNLOAD find_task = [" + task + "]");

                        taskScheduler.remove(task, true);
                    } else {
                        DownloadLog.warn("TKD_DOWN::Manager", "DELETE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });

        }
    }

    @Override
    public List getAllDownloadList() {
        // Returns an empty list, never null, even when the DAO returns null.
        List infoList = new ArrayList();
        List taskList = taskDao.getAll();
        if (taskList != null) {
            for (Iterator iterator = taskList.iterator(); iterator.hasNext(); ) {
                DownloadTask task = (DownloadTask) iterator.next();
                DownloadTaskInfo taskInfo = taskInfoConverter.getTaskInfo(task);
                infoList.add(taskInfo);
            }
        }
        return infoList;
    }

    @Override
    public DownloadTaskInfo getDownload(String url) {
        // Runs on the caller's thread and returns null when no task matches the URL.
        DownloadTask task = taskDao.findTask(url);
        if (task != null) {
            return taskInfoConverter.getTaskInfo(task);
        } else {
            return null;
        }

    }

    @Override
    public String getSdkVersion() {
        return "0.0.15";
    }

    @Override
    public void pauseDownload(final String url) {
        DownloadLog.log("TKD_DOWN::Manager", "PAUSE_DOWNLOAD called with: url = [" + url + "]");
        // As with delete, an empty URL is ignored, and an unknown URL only logs a warning once the
        // runnable runs.
        if (!TextUtils.isEmpty(url)) {
            taskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadTask task = taskDao.findTask(url);
                    if (task != null) {
                        DownloadLog.log("TKD_DOWN::Manager", "PAUSE_DOWNLOAD find_task = [" + task + "]");
                        taskScheduler.pause(task, PauseReason.MANUAL);
                    } else {
                        DownloadLog.warn("TKD_DOWN::Manager", "PAUSE_DOWNLOAD NO_TASK url= [" + url + "]");
                    }
                }
            });

        }
    }


    @Override
    public void removeDownloadListener(DownloadListener listener) {
        DownloadLog.log("TKD_DOWN::Manager", "REMOVE_LISTENER called with: listener = [" + listener + "]");
        downloaderConfig.getStorageConfig().removeListener(listener);
    }

    /**
     * A return of 0 means the request was queued, not that a download started. The task is found
     * or created later on the scheduler.
     */
    @Override
    public int startDownload(String url) {
        DownloadLog.log("TKD_DOWN::Manager", "START_DOWNLOAD called with: url = [" + url + "]");
        int errorCode = validateUrl(url);
        if (errorCode != 0) return errorCode;
        final DownloadInfo downloadInfo = new DownloadInfo.Builder(url).build();
        doStartDownload(downloadInfo);
        return 0;
    }

    private int validateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10024]");
            return -10024;
        }
        if (!HttpUtils.isHttpUrl(url) && !HttpUtils.isHttpsUrl(url)) {
            DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10025]");
            return -10025;
        }

        if (downloaderConfig.getNetworkMonitor().getNetworkType() == NetworkType.NO_NETWORK) {
            DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10027]");
            return -10027;
        }

        return 0;
    }

    @Override
    public int startDownload(DownloadInfo downloadInfo) {
        DownloadLog.log("TKD_DOWN::Manager", "START_DOWNLOAD called with: downloadInfo = [" + downloadInfo + "]");
        // A null info is rejected before its URL is read, so this path never dereferences null.
        if (downloadInfo == null) {
            DownloadLog.error("TKD_DOWN::Manager", "START_DOWNLOAD ERR code=[-10026]");
            return -10026;
        }
        int errorCode = validateUrl(downloadInfo.url);
        if (errorCode != 0) return errorCode;

        doStartDownload(downloadInfo);
        return 0;
    }

    private void doStartDownload(final DownloadInfo downloadInfo) {
        taskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD downloadInfo = [" + downloadInfo + "]");

                // Tasks are keyed by URL, so starting the same URL again reuses the stored task
                // instead of creating another one.
                DownloadTask task = taskDao.findTask(downloadInfo.url);

                DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD find_task = [" + (task == null ? "IS_NULL" : task) + "]");
                if (task == null) {
                    DownloadTask new_task = taskDao.createTask(downloadInfo);
                    DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD START new_task = [" + new_task + "]");
                    taskScheduler.submit(new_task);
                } else {
                    DownloadStatus downloadStatus = task.getDownloadStatus();

                    // A complete task whose file still exists is left as is. If its file is gone,
                    // the task is passed to the scheduler's cancel.
                    if (downloadStatus == DownloadStatus.COMPLETE) {
                        // 文件不存在，重新下载
                        if (!task.isDownloadFileExisted()) {
                            taskScheduler.cancel(task);
                            DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESTART task = [" + task + "]");
                        } else {
                            DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD ALREADY_FIN task = [" + task + "]");
                            // no op
                        }

                    } else if (downloadStatus == DownloadStatus.CREATE || downloadStatus == DownloadStatus.PROGRESS
                            || downloadStatus == DownloadStatus.START) {
                        // A task that is created, started or in progress is already active, so a
                        // repeat start changes nothing.
                        DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD DO_NOTHING task = [" + task + "]");
                        // do nothing
                    } else {

                        // Any other status goes to the scheduler's resume.
                        DownloadLog.log("TKD_DOWN::Manager", "DO_START_DOWNLOAD RESUME task = [" + task + "]");
                        // 其余状态，恢复下载
                        taskScheduler.resume(task);
                    }
                }
            }
        });
    }

}
