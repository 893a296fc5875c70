/*
 * Runs one background pre-download cycle as a singleton. startPreDownload queues a fetch task on
 * taskQueue, and that task's success callback replaces preDownloadJob with the fetched job and
 * queues downloadTask on the same queue. downloadTask checks for files, disk space and network,
 * then starts each pending package through a lazily built downloader and registers this object as
 * its listener. Status callbacks then update the matching package, verify finished files by MD5
 * and move them into the app's external files dir. They also push progress and throttled JSON
 * state to PreDownloadOutCallback and PreDownloadReport. preDownloadJob, tkdDownloader and
 * lastNotifyTime are shared across these steps.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.downloader.DownloadListener;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.downloader.ITkdDownloader;
import com.belmeno.mgpa.downloader.TkdDownload;
import com.belmeno.mgpa.downloader.TkdDownloaderConfig;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CommonDownloadFunction implements DownloadListener {
    private static final String TAG = "MGPA-CommonDownloadFunction";

    /**
     * Time in ms of the last JSON state push. notifyCurrentInfo compares against it to limit
     * pushes to one per second unless forced.
     */
    private long lastNotifyTime = 0;

    /**
     * The job currently tracked. It starts empty and each successful fetch replaces the whole
     * object, so code that reads it after a fetch sees the new job.
     */
    PreDownloadJob preDownloadJob = new PreDownloadJob();
    private ITkdDownloader tkdDownloader;
    /**
     * Second step of each chain, queued only after a successful fetch. The checks run in order and
     * the first failing one sets the end reason. Exceptions are printed and swallowed, which
     * leaves the end reason as it was.
     */
    private final ChainedRunnable downloadTask = new ChainedRunnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[DownloadTask]: execute downloadTask");
            try {
                if (!preDownloadJob.hasFiles()) {
                    LogUtil.d(TAG, "[startDownload]: no tasks.");
                    preDownloadJob.setEndReason(EndReason.NO_TASKS);
                } else if (!hasEnoughSpace()) {
                    LogUtil.d(TAG, "[startDownload]: don't enough space");
                    preDownloadJob.setEndReason(EndReason.NO_SPACE);
                } else if (BgPreDownloadManager.mConfig.isCanMobileNet() || DeviceUtil.isWifiConnect()) {
                    startTkdDownloads();
                } else {
                    LogUtil.d(TAG, "[startDownload]: no allow download without WiFi.");
                    preDownloadJob.setEndReason(EndReason.INCORRECT_NETWORK);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * A single queue runs both the fetch and download steps, and it is also handed to the fetcher.
     */
    final PreDownloadThread taskQueue = new PreDownloadThread();
    final CloudConfigLoader fetcher = new CloudConfigLoader();

    private CommonDownloadFunction() {
    }

    /**
     * The holder class delays building the instance until getInstance first runs, and JVM class
     * initialization makes that happen once.
     */
    private static abstract class SingletonHolder {
        private static final CommonDownloadFunction INSTANCE = new CommonDownloadFunction();
    }


    public static CommonDownloadFunction getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Requires free space of twice the job's total size, and counts bytes already in the
     * pre-download directory as available. Example: a 300 MB total needs 600 MB; 400 MB free plus
     * 250 MB in the directory gives 650 MB, so the check passes.
     */
    private boolean hasEnoughSpace() {
        long needSize = preDownloadJob.getTotalSize() * 2;
        long remainSize = PreDownloadEnv.getAvailableStorage() + FileUtil.getFileSize(new File(PreDownloadEnv.getPreDownloadDir()));
        //判断所剩空间是否够下载
        return needSize <= remainSize;
    }

    private void notifyTotalProgress() {
        PreDownloadOutCallback.getInstance().onTotalProgressChange(preDownloadJob.getTotalProgress());
    }

    /**
     * Does nothing if no downloader can be obtained. It first starts every package that is not
     * already COMPLETE or FAILED, marking it FAILED on a nonzero start code or PROGRESS on 0.
     */
    private void startTkdDownloads() {
        if (ensureTkdDownloader()) {
            tkdDownloader.addDownloadListener(this);
            for (Map.Entry<String, PreDownloadPkg> entry : preDownloadJob.getFileTasks().entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE ||
                    pkg.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) {
                    continue;
                }
                int failCode = tkdDownloader.startDownload(pkg.getDownloadInfo());
                LogUtil.e(TAG, "[tkdStartDownload]: start code: " + failCode);
                if (failCode != 0) {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                } else {
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                }
            }

            //对于之前下载完成的package做处理
            List<DownloadTaskInfo> tasks = tkdDownloader.getAllDownloadList();
            // Second pass: tasks the downloader already lists as COMPLETE, whose url is in the job
            // and whose file still exists, are marked COMPLETE at 100 percent. This overrides any
            // PROGRESS set in the first pass.
            for (DownloadTaskInfo task : tasks) {
                PreDownloadPkg pkg = preDownloadJob.getFileTasks().get(task.url);
                if (pkg == null || task.downloadStatus != DownloadStatus.COMPLETE) {
                    continue;
                }
                String fullPath = task.folderPath + File.separator + task.fileName;
                if (FileUtil.checkFileExsits(fullPath)) {
                    LogUtil.d(TAG, "[tkdStartDownload]: " + task.fileName + " tkd download complete, and file exist");
                    pkg.progress = 100;
                    pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                }
            }
        }
    }

    /**
     * Pushes the job as JSON at most once per 1000 ms unless isImmediately is true. Example: with
     * the last push at 10,000 ms, a call at 10,600 returns early, while a call at 11,000 pushes
     * and resets the timer.
     */
    private void notifyCurrentInfo(Boolean isImmediately) {
        long now = System.currentTimeMillis();
        if (!isImmediately && now - lastNotifyTime < 1000) {
            return;
        }
        lastNotifyTime = now;
        PreDownloadOutCallback.getInstance().notifyCurrentBgDownloadInfo(preDownloadJob.toJsonString());
    }

    /**
     * Synchronized because it sets a new fetch task's url and next before queueing it. The
     * download step runs only after a successful fetch.
     */
    public synchronized void startPreDownload(String url) {
        // Each call builds a fresh task, so repeated calls queue repeated fetch-then-download
        // chains on the same queue.
        ChainedRunnable.FetchTask task = new FetchTaskRunnable(this);
        task.url = url;
        task.setNext(downloadTask);
        taskQueue.runOnThread(task);
    }

    /**
     * Fetch step: it resets the job's status and end reason, then asks the loader for the task
     * list at url, passing taskQueue and a callback tied to this runnable.
     */
    static class FetchTaskRunnable extends ChainedRunnable.FetchTask {
        final CommonDownloadFunction owner;

        FetchTaskRunnable(CommonDownloadFunction owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "[fetchPreDownloadTask]: execute fetchDownloadTask Hotfix");
            owner.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            owner.preDownloadJob.setEndReason(EndReason.NONE);
            owner.fetcher.load(this.url, owner.taskQueue, new FetchTaskCallback(this));
        }

        /**
         * Keeps the runnable so that a successful fetch can reach both the owner and the chained
         * next step.
         */
        static class FetchTaskCallback implements CloudConfigLoader.FetchCallback<PreDownloadJob> {

            final FetchTaskRunnable runnable;

            FetchTaskCallback(FetchTaskRunnable runnable) {
                this.runnable = runnable;

            }

            @Override
            public void onFetchSuccess(PreDownloadJob preDownloadJob) {
                LogUtil.d(TAG, "[onSuccess]: fetch download task: " + preDownloadJob);
                // A null job is ignored: nothing changes, nothing is reported, and the download
                // step is not queued.
                if (preDownloadJob != null) {
                    runnable.owner.preDownloadJob = preDownloadJob;
                    runnable.owner.preDownloadJob.setEndReason(EndReason.NONE);
                    runnable.owner.preDownloadJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
                    PreDownloadReport.reportState("1", "");
                    if (runnable.next != null) {
                        runnable.owner.taskQueue.runOnThread(runnable.next);
                    }
                }
            }

            @Override
            public void onFetchFail(int errCode) {

                // On failure the chain stops here. next is never queued, and the job records
                // FETCH_TASKS_FAIL, FOLLOW_END and the error code.
                runnable.owner.preDownloadJob.setEndReason(EndReason.FETCH_TASKS_FAIL);
                runnable.owner.preDownloadJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                runnable.owner.preDownloadJob.setErrorDetail(String.valueOf(errCode));

                PreDownloadReport.reportState("0", String.valueOf(errCode));
            }
        }
    }

    /**
     * Returns false whenever the control role is NONE, even if a downloader already exists.
     * Otherwise it builds the downloader once, limited to one download at a time. Any Throwable
     * returns false and leaves the field null, so the next call tries again.
     */
    private boolean ensureTkdDownloader() {
        try {
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d(TAG, "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }

            if (tkdDownloader == null) {
                TkdDownloaderConfig.Builder builder = new TkdDownloaderConfig.Builder()
                        .maxDownloadCountSameTime(1);
                // An Error from these optional builder calls, such as NoSuchMethodError, is logged
                // and the build continues without them. The configured speed limit is multiplied
                // by 1024, so 512 becomes 524,288.
                try {
                    builder.isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error e2) {
                    LogUtil.e(TAG, "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }
                tkdDownloader = TkdDownload.downloader(
                        AppUtil.getAppContext(),
                        builder.build()
                );
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[Downloader]: get fail");
        }
        return false;
    }

    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo taskInfo) {

        // Events are dropped when the status or task is null, when no downloader is usable, or
        // when the url is not in the current job.
        if (taskInfo != null && status != null) {
            if (!ensureTkdDownloader()) {
                return;
            }

            try {
                PreDownloadPkg pkg = preDownloadJob.getPkgByUrl(taskInfo.url);
                if (pkg == null) {
                    LogUtil.w(TAG, "[onDownloadStatusChanged]: task not in PreDownloadJob :" + taskInfo.fileName + " deleted.");
                    return;
                }
                LogUtil.debug(TAG + "[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s",
                        taskInfo.fileName, status, taskInfo.progress, PreDownloadEnv.formatSize(taskInfo.speed)
                );
                // errCode stays empty unless the task carries error detail. completeErrCode is set
                // only in the COMPLETE branch.
                String errCode = "";
                boolean isSuccess = false;
                String completeErrCode = "";
                boolean forceNotify = false;
                if (taskInfo.errorDetail != null) {
                    errCode = String.valueOf(taskInfo.errorDetail.errCode);
                }
                // Each branch copies progress and size into the package. stepLog records the
                // progress and errorLog records one letter per event: s start, p pause, d progress
                // step, f failure, c verified completion.
                switch (status) {
                    case CREATE:
                        pkg.progress = taskInfo.progress;
                        pkg.downloadSize = taskInfo.downloadedSize;
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                        break;
                    case START:
                        pkg.stepLog.append("_").append(taskInfo.progress);
                        pkg.errorLog.append("_").append("s");
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                        pkg.progress = taskInfo.progress;
                        pkg.downloadSize = taskInfo.downloadedSize;
                        notifyTotalProgress();
                        PreDownloadReport.reportPkgEvent("0", pkg, "", taskInfo.speed, "1", errCode, "");
                        break;
                    case PAUSE:
                        pkg.stepLog.append("_").append(taskInfo.progress);
                        pkg.errorLog.append("_").append("p");
                        pkg.progress = taskInfo.progress;
                        pkg.downloadSize = taskInfo.downloadedSize;
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                        notifyTotalProgress();
                        PreDownloadReport.reportPkgEvent("0", pkg, "", taskInfo.speed, "1", errCode, "");
                        break;
                    case PROGRESS:
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                        pkg.downloadSize = taskInfo.downloadedSize;
                        // Only a changed percentage triggers a total-progress push and possible
                        // step logging.
                        if (pkg.progress != taskInfo.progress) {
                            pkg.progress = taskInfo.progress;
                            notifyTotalProgress();

                            // A step is logged at multiples of 10, or after a jump of more than 10
                            // since the last logged value. Example: with 20 as the last value, 31
                            // logs (31 > 30) and becomes the last value, 35 does not log, and 40
                            // does.
                            if (taskInfo.progress % 10 == 0
                                    || taskInfo.progress > pkg.lastReportedProgress + 10) {
                                pkg.lastReportedProgress = taskInfo.progress;
                                pkg.stepLog.append("_").append(taskInfo.progress);
                                pkg.errorLog.append("_").append("d");
                            }
                        }
                        break;
                    case FAILED:
                        // Failure and completion bypass the one-second throttle.
                        forceNotify = true;
                        LogUtil.e(TAG, taskInfo.fileName
                                + " download failed!!!  " + errCode);
                        pkg.stepLog.append("_").append(taskInfo.progress);
                        pkg.errorLog.append("_").append("f");
                        pkg.progress = taskInfo.progress;
                        pkg.downloadSize = taskInfo.downloadedSize;
                        pkg.errorCode = errCode;
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                        notifyTotalProgress();
                        PreDownloadReport.reportPkgEvent("0", pkg, "", taskInfo.speed, "0", errCode, "");
                        break;
                    case COMPLETE:
                        forceNotify = true;
                        //添加到当前的状态中
                        pkg.stepLog.append("_").append(taskInfo.progress);
                        pkg.progress = taskInfo.progress;
                        pkg.downloadSize = taskInfo.downloadedSize;
                        pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                        isSuccess = true;
                        String onLineMD5 = pkg.getMd5();
                        //check md5 of complete file. delete if not match;
                        String filePath = pkg.getDownloadInfo().folderPath;
                        String filename = pkg.getDownloadInfo().fileName;
                        File completeFile = new File(filePath, filename);
                        String curMD5 = FileUtil.calcMD5(completeFile);
                        // A null hash from calcMD5 also counts as a mismatch. On a match the file
                        // moves to the app's external files dir under the package's folder,
                        // replacing any file already there.
                        if (curMD5 != null && curMD5.equalsIgnoreCase(onLineMD5)) {
                            pkg.errorLog.append("_").append("c");
                            File destPath = new File(AppUtil.getAppExFilesDir() + File.separator + pkg.folderPath,
                                    pkg.getDownloadInfo().fileName);
                            LogUtil.d(TAG, "[onDownloadStatusChanged]: " + taskInfo.fileName + " download hotfix complete. now move to dest path: " + destPath.getPath());
                            if (destPath.exists()) {
                                destPath.delete();
                            }
                            destPath.getParentFile().mkdirs();
                            boolean renamed = completeFile.renameTo(destPath);
                            LogUtil.d(TAG, "[onDownloadStatusChanged]: rename file " + renamed);
                            // A failed rename reports -1003, but the package stays COMPLETE and
                            // the event still counts as a success.
                            if (!renamed) {
                                completeErrCode = "-1003";
                            }
                        } else {
                            // On a mismatch the file is deleted and the package is set back to
                            // FAILED with code -1002.
                            LogUtil.d(TAG, "[onDownloadStatusChanged]: " + taskInfo.fileName + " download complete. but md5 is error,so delete.");
                            completeFile.delete();
                            pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                            pkg.errorLog.append("_").append("f");
                            isSuccess = false;
                            completeErrCode = "-1002";
                        }
                        notifyTotalProgress();
                        PreDownloadReport.reportPkgEvent("0", pkg, "", taskInfo.speed, isSuccess ? "1" : "0", completeErrCode, "");
                        break;
                }
                // Runs after every handled status, and is throttled unless forceNotify was set.
                notifyCurrentInfo(forceNotify);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
