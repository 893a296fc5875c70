/*
 * Drives one background pre-download job. A FetchTask loads the job through CloudConfigLoader.
 * downloadTask then checks the job's gates and hands each unfinished package to the downloader,
 * and pauseTask pauses running entries. These steps are queued as ChainedRunnable objects on
 * mWorkScheduler, and setNext links a fetch to a download so the download runs only after a
 * successful fetch. Downloader events return through onDownloadStatusChanged, which updates the
 * matching PreDownloadPkg in mJob, saves it in jobCache, and pushes progress, file status and job
 * status outward. Every method that touches the downloader calls ensureDownloader first, so a NONE
 * control role stops all downloader work.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预下载核心类
 */

public class PreDownloadCoreImpl extends AbsDownloadCore implements DownloadListener {
    private static final String TAG = "MGPA-PreDownloadCoreImp";

    /**
     * Time in milliseconds of the last job JSON pushed by notifyDownloadInfo; starting at 0 lets
     * the first throttled call through.
     */
    private long lastNotifyTime = 0;
    /**
     * Set by startDownload and destroy and never set back to false here; while true,
     * getCachedJobInfo answers from memory instead of jobCache.
     */
    private boolean downloadStarted = false;
    /**
     * Null until the first ensureDownloader call that passes the role check, then reused for every
     * later call.
     */
    private ITkdDownloader downloader;
    /**
     * Pauses every downloader entry that belongs to the current job and is still running, then
     * pushes the whole job JSON once.
     */
    private final ChainedRunnable pauseTask = new ChainedRunnable() {
        @Override
        public void run() {
            try {
                if (!ensureDownloader()) return;
                PreDownloadOutCallback.getInstance().onTotalProgressChange(-1);
                for (DownloadTaskInfo downloadInfo : downloader.getAllDownloadList()) {
                    // Entries whose URL is not in mJob are skipped, and so are entries already
                    // paused or complete, so only running work gets a pause call.
                    PreDownloadPkg preDownloadPkg = mJob.getPkgByUrl(downloadInfo.url);
                    if (preDownloadPkg == null) continue;
                    if (downloadInfo.downloadStatus.equals(DownloadStatus.PAUSE) || downloadInfo.downloadStatus.equals(DownloadStatus.COMPLETE)) {
                        continue;
                    }
                    downloader.pauseDownload(downloadInfo.url);

                    // The package is marked PAUSE and saved right away rather than waiting for the
                    // listener's PAUSE event.
                    preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    jobCache.savePkg(preDownloadPkg);
                    // The step log records the progress at pause time and the error log gets the
                    // "fp" marker, unlike the "p" marker added when a PAUSE event arrives.
                    preDownloadPkg.stepLog.append("_").append(downloadInfo.progress);
                    preDownloadPkg.errorLog.append("_").append("fp");
                }

                String stopStr = mJob.toJsonString();
                PreDownloadOutCallback.getInstance().notifyCurrentBgDownloadInfo(stopStr);
            } catch (Exception e) {
                // An exception mid-loop leaves earlier entries paused and later ones running, and
                // skips the final JSON push.
                e.printStackTrace();
            }
        }
    };

    /**
     * Gate sequence before any download starts: job fetched, has files, allowed, enough space, no
     * retry interval, suitable network. Each failing gate after the first sets an EndReason and
     * reports FOLLOW_END.
     */
    private final ChainedRunnable downloadTask = new ChainedRunnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[DownloadTask]: execute downloadTask");
            try {
                // Compares by enum order: any status declared before INFO_FETCH_END means no job
                // info yet, and the task returns without an end reason or notification.
                if (mJob.getStatus().ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    LogUtil.d(TAG, "[startDownload]: not fetch download task.");
                    return;
                }
                if (!mJob.hasFiles()) {
                    LogUtil.d(TAG, "[startDownload]: no tasks.");
                    mJob.setEndReason(EndReason.NO_TASKS);
                    notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                    return;
                }

                if (!mJob.isAllowDownload()) {
                    // A disallowed job with a positive retry interval ends as DELAY_RETRY; with an
                    // interval of 0 or less it ends as NO_ALLOW.
                    if (mJob.getRetryInterval() > 0) {
                        LogUtil.d(TAG, "[startDownload]: retry after while.");
                        mJob.setEndReason(EndReason.DELAY_RETRY);
                    } else {
                        LogUtil.d(TAG, "[startDownload]: don't allow download.");
                        mJob.setEndReason(EndReason.NO_ALLOW);
                    }
                    notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                    return;
                }

                if (!hasEnoughSpace()) {
                    LogUtil.d(TAG, "[startDownload]: don't enough space");
                    mJob.setEndReason(EndReason.NO_SPACE);
                    notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                    return;
                }

                // Even an allowed job with enough space still ends as DELAY_RETRY while its retry
                // interval is positive.
                if (mJob.getRetryInterval() > 0) {
                    LogUtil.d(TAG, "[startDownload]: retry after while.");
                    mJob.setEndReason(EndReason.DELAY_RETRY);
                    notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                    return;
                }

                // Mobile data blocks the download unless the config permits it; a Wi-Fi connection
                // always passes this check.
                if (!BgPreDownloadManager.mConfig.isCanMobileNet() && !DeviceUtil.isWifiConnect()) {
                    LogUtil.d(TAG, "[startDownload]: no allow download without WiFi.");
                    mJob.setEndReason(EndReason.INCORRECT_NETWORK);
                    notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                    return;
                }

                startTkdDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds per-package state through savePkg, answers readCache for getCachedJobInfo, and
     * performs the job fetch for FetchTask.
     */
    final CloudConfigLoader jobCache = new CloudConfigLoader();

    /**
     * Private so the only instance comes from SingletonHolder; the work scheduler is the
     * PreDownloadThread instance.
     */
    private PreDownloadCoreImpl() {
        super(PreDownloadThread.getInstance());
    }

    /**
     * The holder class is initialised on the first call, which makes creation lazy, and the JVM
     * guarantees that class initialisation runs only once.
     */
    public static PreDownloadCoreImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Needs twice the job's total size to fit in free storage plus what the pre-download folder
     * already holds; e.g. total 300, free 500, folder 150: 600 <= 650 is true.
     */
    private boolean hasEnoughSpace() {
        //计算申请的空间是否小于可用空间
        long totalTmpDownloadLength = mJob.getTotalSize() * 2L;
        long useable = PreDownloadEnv.getAvailableStorage() + FileUtil.getFileSize(new File(PreDownloadEnv.getPreDownloadDir()));
        return totalTmpDownloadLength <= useable;
    }

    /**
     * Pushes the job-wide progress figure from mJob to the outer callback.
     */
    private void notifyTotalProgress() {
        PreDownloadOutCallback.getInstance().onTotalProgressChange(mJob.getTotalProgress());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Starts every unfinished package, then marks packages the downloader already finished.
     * Finally it reports a FAILED or COMPLETE job status when the job accepts it.
     */
    private void startTkdDownloads() {
        if (!ensureDownloader()) {
            return;
        }

        // Registers this object so download events arrive in onDownloadStatusChanged.
        downloader.addDownloadListener(this);
        boolean notifyDownloadFailed = false;
        boolean notifyDownloadSuccess = false;
        for (Map.Entry<String, PreDownloadPkg> fileEntry : mJob.getFileTasks().entrySet()) {
            PreDownloadPkg downloadPkg = fileEntry.getValue();
            String expectPath = downloadPkg.getDownloadInfo().folderPath;

            DownloadTaskInfo tkdDownload = downloader.getDownload(downloadPkg.getDownloadInfo().url);

            if (tkdDownload != null) {
                String realFolder = tkdDownload.folderPath;
                // An existing entry for this business id that lives in a different folder from the
                // package's expected path is deleted before startDownload is called for the
                // package; a null expected path skips this.
                if (expectPath != null && !expectPath.equals(realFolder) && "mgpa-pre".equals(tkdDownload.businessId)) {
                    LogUtil.w(TAG, "[tkdStartDownload]: expectPath: " + expectPath + " realPath: " + realFolder);
                    downloader.deleteDownload(tkdDownload.url);
                }
            }

            // COMPLETE and FAILED packages are not restarted, so a package that failed stays
            // failed on later calls.
            if (PreDownloadPkg.DownloadStatus.COMPLETE == downloadPkg.getStatus() ||
                    PreDownloadPkg.DownloadStatus.FAILED == downloadPkg.getStatus()) {
                continue;
            }

            // A non-zero start result marks the package FAILED, and 0 marks it PROGRESS; neither
            // status is saved to jobCache here.
            int start = downloader.startDownload(downloadPkg.getDownloadInfo());

            LogUtil.e(TAG, "[tkdStartDownload]: start code: " + start);
            if (start != 0) {
                downloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                notifyDownloadFailed = true;
            } else {
                downloadPkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            }
        }

        // Second pass: an entry the downloader reports COMPLETE whose file exists on disk is set
        // to progress 100, marked COMPLETE and saved, which picks up downloads finished in earlier
        // runs.
        List<DownloadTaskInfo> downloadTaskInfos = downloader.getAllDownloadList();

        for (DownloadTaskInfo downloadInfo : downloadTaskInfos) {
            PreDownloadPkg preDownloadPkg = mJob.getFileTasks().get(downloadInfo.url);
            if (preDownloadPkg == null) continue;
            if (downloadInfo.downloadStatus != DownloadStatus.COMPLETE || !FileUtil.checkFileExsits(downloadInfo.folderPath + File.separator + downloadInfo.fileName)) {
                continue;
            }
            LogUtil.d(TAG, downloadInfo.fileName + " tkd down complete, and file exist");
            preDownloadPkg.progress = 100;
            preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            jobCache.savePkg(preDownloadPkg);
            notifyDownloadSuccess = true;
        }

        // Passing true bypasses the one-second throttle so the JSON goes out at once.
        if (notifyDownloadFailed || notifyDownloadSuccess) {
            notifyDownloadInfo(true);
        }

        // Failure is tried first; if the job accepts FAILED it ends the follow and returns, so a
        // success transition is not also reported in the same call.
        if (notifyDownloadFailed && mJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.FAILED)) {
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
            return;
        }
        if (notifyDownloadSuccess && mJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.COMPLETE)) {
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }
    }

    /**
     * Serialises the in-memory job as it is now.
     */
    public String getJobInfo2() {
        return mJob.toJsonString();
    }

    /**
     * Uses memory once the job has started or startDownload or destroy has run; before that, the
     * in-memory job may not reflect saved state, so the cache is read.
     */
    public String getCachedJobInfo() {
        if (mJob.isStarted() || downloadStarted) {
            LogUtil.d(TAG, "[getBgPreDownloadFromCache]: turn to get from memory.");
            return getJobInfo2();
        }
        return jobCache.readCache();
    }

    /**
     * Called after a fetch replaces mJob: deletes downloader entries of this business id whose URL
     * the new job lacks. Temp files are removed only when that job has not started.
     */
    private void clearHistoryTasks(PreDownloadJob preDownloadJob) {
        if (ensureDownloader()) {
            for (DownloadTaskInfo downloadInfo : downloader.getAllDownloadList()) {
                if (!"mgpa-pre".equals(downloadInfo.businessId)) continue;
                PreDownloadPkg preDownloadPkg = preDownloadJob.getPkgByUrl(downloadInfo.url);
                if (preDownloadPkg == null) {
                    LogUtil.d(TAG, "[clearHistoryTask]: " + downloadInfo.fileName + " is no in native jobInfo, delete.");
                    downloader.deleteDownload(downloadInfo.url);
                }
            }
        }
        if (!preDownloadJob.isStarted()) {
            deleteTempFiles();
        }
    }

    /**
     * Returns false on every call while the role is NONE, even if a downloader already exists.
     */
    private boolean ensureDownloader() {
        try {
            if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                LogUtil.d(TAG, "[ensureTkdDownloader]: fail by CtrlRole = NONE");
                return false;
            }
            if (downloader == null) {
                // At most one download runs at a time.
                TkdDownloaderConfig.Builder builder =
                        new TkdDownloaderConfig.Builder().maxDownloadCountSameTime(1);

                // Catching Error lets a downloader library that lacks these builder methods still
                // be built, keeping whichever options were applied before the failure.
                try {
                    // The configured speed is multiplied by 1024 before being passed on; e.g. 512
                    // becomes 524288.
                    builder
                            .isSingleSlice(true)
                            .isAutoResumeByWiFi(BgPreDownloadManager.mConfig.isAutoResumeByWiFi())
                            .limitedSpeed(BgPreDownloadManager.mConfig.getLimitedSpeed() * 1024L);
                } catch (Error ignore) {
                    LogUtil.e(TAG, "[PreDownloadPkg]: download sdk not support: single slice / auto resume by WiFi / limited speed config.");
                }

                downloader = TkdDownload.downloader(AppUtil.getAppContext(), builder.build());
            }
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e(TAG, "[Downloader]: get fail");
            return false;
        }
    }

    /**
     * Deletes files ending in ".tkddtmp" directly inside the configured download path, without
     * descending into subfolders, and reports each delete result with event code "3"; a missing or
     * empty folder does nothing.
     */
    private void deleteTempFiles() {
        File file = new File(BgPreDownloadManager.mConfig.getDownloadPath());
        File[] tmpFiles = file.listFiles();
        if (tmpFiles == null || tmpFiles.length == 0) return;
        for (File tmpFile : tmpFiles) {
            if (tmpFile.getName().endsWith(".tkddtmp")) {
                PreDownloadReport.reportFileEvent(tmpFile, tmpFile.delete(), "3");
            }
        }
    }

    @Override
    public DownloaderLibType getType() {
        return DownloaderLibType.OWN;
    }

    /**
     * Order matters: the job is torn down first, then downloadStarted forces memory reads. Pausing
     * is only queued and runs later on the scheduler, while temp files are deleted at once and the
     * listener is removed.
     */
    @Override
    public synchronized void destroy() {
        mJob.onDestroy();
        downloadStarted = true;
        stop();
        deleteTempFiles();
        if(ensureDownloader()){
            downloader.removeDownloadListener(this);
        }
    }

    /**
     * A null or empty list destroys the whole job, then deletes from disk every completed file of
     * this business id, keeping the downloader entries. Named files instead lose their completed
     * file, their downloader entry and their package in mJob.
     */
    @Override
    public synchronized void deletePreDownloadFiles(String[] fileNames) {
        if (!ensureDownloader()) {
            return;
        }
        // The downloader check above runs first, so with role NONE even the empty-list destroy is
        // skipped.
        if (fileNames == null || fileNames.length <= 0) {
            destroy();
            for (DownloadTaskInfo downloadInfo : downloader.getAllDownloadList()) {
                if (!"mgpa-pre".equals(downloadInfo.businessId)) continue;
                String tkdDownLoadFullPath = downloadInfo.folderPath + File.separator + downloadInfo.fileName;
                if (downloadInfo.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(tkdDownLoadFullPath)) {
                    boolean ret = FileUtil.deleteFile(tkdDownLoadFullPath);
                    PreDownloadReport.reportFileEvent(new File(tkdDownLoadFullPath), ret, "2");
                }
            }
        } else {
            for (String fileName : fileNames) {
                PreDownloadPkg preDownloadPkg = mJob.getPkgByFileName(fileName);
                if (preDownloadPkg != null && preDownloadPkg.getDownloadInfo() != null) {
                    String downloadUrl = preDownloadPkg.getDownloadInfo().url;
                    DownloadTaskInfo tkdDownlod = downloader.getDownload(downloadUrl);
                    // A package with no downloader entry keeps its place in mJob because the loop
                    // continues before removePkg.
                    if (tkdDownlod == null) {
                        LogUtil.d(TAG, "[deletePreDownloadFiles]: task is not in history: " + fileName);
                        continue;
                    }

                    String tkdDownloadFullPath = tkdDownlod.folderPath + File.separator + tkdDownlod.fileName;
                    if (tkdDownlod.downloadStatus == DownloadStatus.COMPLETE && FileUtil.isFileExsits(tkdDownloadFullPath)) {
                        boolean ret = FileUtil.deleteFile(tkdDownloadFullPath);
                        PreDownloadReport.reportFileEvent(new File(tkdDownloadFullPath), ret, "2");
                    }
                    downloader.deleteDownload(downloadUrl);
                    mJob.removePkg(fileName);
                } else {
                    LogUtil.d(TAG, "[deletePreDownloadFiles]: task is not in current list:" + fileName);
                }
            }
        }
    }

    @Override
    public void fetchPreDownloadTasks() {
        // A fetch happens only while the job has no tasks. This fetch has no next, so it does
        // not chain into a download.
        if (!mJob.hasFiles()) {
            mWorkScheduler.runOnThread(new FetchTask(this));
        }
    }

    @Override
    public synchronized void startDownload() {
        mWorkScheduler.runOnThread(downloadTask);
        downloadStarted = true;
    }

    /**
     * Sums downloadSize over all packages; e.g. 10, 20 and 30 give 60. An exception part-way
     * returns the partial sum.
     */
    @Override
    public long getDownloadSized() {
        long downloadSized = 0;
        try {
            Iterator<Map.Entry<String, PreDownloadPkg>> iterator = mJob.getFileTasks().entrySet().iterator();
            while (iterator.hasNext()) {
                PreDownloadPkg subFileTask = iterator.next().getValue();
                downloadSized += subFileTask.downloadSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadSized;
    }

    /**
     * Without files, a fetch is queued with downloadTask as its next step, so the download runs
     * only if the fetch succeeds with a job. With files, the download is queued directly.
     */
    @Override
    public synchronized void startDownloadFollow() {
        if (!mJob.hasFiles()) {
            ChainedRunnable fetchTask = new FetchTask(this);
            fetchTask.setNext(downloadTask);
            mWorkScheduler.runOnThread(fetchTask);
        } else {
            mWorkScheduler.runOnThread(downloadTask);
        }
    }

    /**
     * Only queues the pause; callers return before any entry is paused.
     */
    @Override
    public synchronized void stop() {
        mWorkScheduler.runOnThread(pauseTask);
    }

    /**
     * Maps one downloader event onto its package, saves and reports it, then lets the job decide
     * whether its overall status changes.
     */
    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo downloadInfo) {
        if (downloadInfo == null || status == null) {
            return;
        }
        if (!ensureDownloader()) {
            return;
        }

        try {
            PreDownloadPkg subFileTask = mJob.getPkgByUrl(downloadInfo.url);
            // Events for URLs outside the job are dropped, and entries of this business id behind
            // such events are deleted from the downloader.
            if (subFileTask == null) {
                if ("mgpa-pre".equals(downloadInfo.businessId)) {
                    downloader.deleteDownload(downloadInfo.url);
                    LogUtil.w(TAG, "[onDownloadStatusChanged]: task not in PreDownloadJob :" + downloadInfo.fileName + " deleted.");
                }
                return;
            }

            LogUtil.debug(TAG + "[onDownloadStatusChanged]: fileName: %s; status: %s; progress: %s; speed: %s", downloadInfo.fileName, status, downloadInfo.progress, PreDownloadEnv.formatSize(downloadInfo.speed));

            // These stay empty strings in reports when the event carries no error detail or check
            // result.
            String errorReason = "";
            String resultFlag = "";
            String checkErrorCode = "";

            DownloadErrorDetail errorDetail = downloadInfo.errorDetail;
            if (errorDetail != null) {
                errorReason = String.valueOf(errorDetail.errCode);
            }
            boolean isNeedNotify = true;

            switch (status) {
                case COMPLETE:
                    subFileTask.stepLog.append("_").append(downloadInfo.progress);
                    subFileTask.progress = downloadInfo.progress;
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);

                    // The finished file's MD5 is compared case-insensitively with the package's
                    // MD5. A match reports "1" and logs "c"; a mismatch or null digest deletes the
                    // file, turns the package FAILED, and reports "0" with check code "-1002".
                    File file = new File(subFileTask.getDownloadInfo().folderPath, subFileTask.getDownloadInfo().fileName);
                    String md5 = FileUtil.calcMD5(file);
                    if (md5 != null && md5.equalsIgnoreCase(subFileTask.getMd5())) {
                        resultFlag = "1";
                        subFileTask.errorLog.append("_").append("c");
                    } else {
                        resultFlag = "0";
                        checkErrorCode = "-1002";
                        LogUtil.d(TAG, "[onDownloadStatusChanged]: " + downloadInfo.fileName + " download complete. but md5 is error,so delete.");
                        file.delete();
                        subFileTask.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
                        subFileTask.errorLog.append("_").append("f");
                    }
                    jobCache.savePkg(subFileTask);
                    notifyTotalProgress();
                    PreDownloadReport.reportDownloadProgress("0", subFileTask, "", downloadInfo.speed, resultFlag, checkErrorCode, "", downloadInfo.downloadedSize);
                    break;

                case FAILED:
                    LogUtil.e(TAG, downloadInfo.fileName + " download failed!!!  " + errorReason);
                    resultFlag = "0";
                    subFileTask.stepLog.append("_").append(downloadInfo.progress);
                    subFileTask.errorLog.append("_").append("f");
                    subFileTask.progress = downloadInfo.progress;
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    subFileTask.errorCode = errorReason;
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.FAILED);

                    jobCache.savePkg(subFileTask);
                    notifyTotalProgress();
                    PreDownloadReport.reportDownloadProgress("0", subFileTask, "", downloadInfo.speed, resultFlag, errorReason, "", downloadInfo.downloadedSize);
                    break;

                // CREATE only copies progress and size; nothing is saved or reported.
                case CREATE:
                    isNeedNotify = false;
                    subFileTask.progress = downloadInfo.progress;
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.CREATED);
                    break;

                // PAUSE is saved and reported, but the job JSON push stays throttled.
                case PAUSE:
                    subFileTask.stepLog.append("_").append(downloadInfo.progress);
                    subFileTask.errorLog.append("_").append("p");
                    subFileTask.progress = downloadInfo.progress;
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
                    isNeedNotify = false;

                    jobCache.savePkg(subFileTask);
                    notifyTotalProgress();
                    PreDownloadReport.reportDownloadProgress("0", subFileTask, "", downloadInfo.speed, "1", errorReason, "", downloadInfo.downloadedSize);
                    break;

                case PROGRESS:
                    isNeedNotify = false;
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    // Work happens only when the percentage changes. Logs are appended when it
                    // lands on a multiple of 10 or jumps more than 10 past the last logged value;
                    // e.g. last 30: 37 no, 40 yes, 41 yes.
                    if (subFileTask.progress != downloadInfo.progress) {
                        subFileTask.progress = downloadInfo.progress;
                        notifyTotalProgress();

                        int p = downloadInfo.progress;
                        if (p % 10 == 0 || p > subFileTask.lastReportedProgress + 10) {
                            subFileTask.lastReportedProgress = p;
                            subFileTask.stepLog.append("_").append(downloadInfo.progress);
                            subFileTask.errorLog.append("_").append("d");
                        }
                        jobCache.savePkg(subFileTask);
                    }
                    break;

                // START is reported and pushes total progress but is not saved to jobCache.
                case START:
                    subFileTask.stepLog.append("_").append(downloadInfo.progress);
                    subFileTask.errorLog.append("_").append("s");
                    subFileTask.setStatus(PreDownloadPkg.DownloadStatus.START);
                    subFileTask.progress = downloadInfo.progress;
                    subFileTask.downloadSize = downloadInfo.downloadedSize;
                    isNeedNotify = false;
                    notifyTotalProgress();
                    PreDownloadReport.reportDownloadProgress("0", subFileTask, "", downloadInfo.speed, "1", errorReason, "", downloadInfo.downloadedSize);
                    break;

                default:
                    isNeedNotify = false;
                    break;
            }

            // Only COMPLETE and FAILED keep isNeedNotify true and force the JSON push; other
            // statuses are throttled to one push per second.
            notifyDownloadInfo(isNeedNotify);
            notifyFileStatus(subFileTask.getStatus(), subFileTask);
            // The job may change status from any package transition; listeners are told only when
            // tryUpdateJobStatus accepts it.
            if (mJob.tryUpdateJobStatus(subFileTask.getStatus())) {
                notifyDownloadFollowStatus(mJob.getStatus(), mJob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips when not forced and under 1000 ms have passed; e.g. with pushes at 0 and 1100, an
     * unforced call at 400 is skipped and one at 1150 is sent.
     */
    private void notifyDownloadInfo(Boolean isNeedNotify) {
        if (!isNeedNotify && System.currentTimeMillis() - lastNotifyTime < 1000) return;

        lastNotifyTime = System.currentTimeMillis();
        String downloadInfo = mJob.toJsonString();
        PreDownloadOutCallback.getInstance().notifyCurrentBgDownloadInfo(downloadInfo);
    }

    /**
     * Converts the package for each registered job listener; a null package sends nothing.
     */
    private void notifyFileStatus(PreDownloadPkg.DownloadStatus status, PreDownloadPkg preDownloadPkg) {
        if (preDownloadPkg != null) {
            for (IPreDownloadJobListener downloadStatusListener : mDownloadStatusListeners) {
                downloadStatusListener.onPreDownloadFileStatusChange(status, PreDownloadJobInfo.PreDownloadPkgInfo.convertFrom(preDownloadPkg));
            }
        }
    }

    @Override
    public String queryTask(boolean readCache) {
        if (readCache) {
            return getInstance().getCachedJobInfo();
        }
        return getInstance().getJobInfo2();
    }

    private static class SingletonHolder {
        private static final PreDownloadCoreImpl instance = new PreDownloadCoreImpl();
    }

    /**
     * Fetches the job and, on success, schedules the step stored in next.
     */
    class FetchTask extends ChainedRunnable {
        final PreDownloadCoreImpl owner;

        FetchTask(PreDownloadCoreImpl owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "[fetchPreDownloadTask]: execute fetchDownloadTask");
            // The status moves to INFO_FETCH_START and the end reason is cleared before the fetch,
            // so listeners see the fetch beginning.
            owner.mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            owner.mJob.setEndReason(EndReason.NONE);

            owner.notifyDownloadFollowStatus(owner.mJob.getStatus(), owner.mJob);
            owner.jobCache.fetchJob(owner.mWorkScheduler, new FetchCallback(this));
        }

        class FetchCallback implements CloudConfigLoader.FetchCallback<PreDownloadJob> {
            final PreDownloadCoreImpl.FetchTask fetchTask;

            FetchCallback(PreDownloadCoreImpl.FetchTask fetchTask) {
                this.fetchTask = fetchTask;
            }

            @Override
            public void onFetchSuccess(PreDownloadJob job) {
                LogUtil.d(TAG, "[onSuccess]: fetchPreDownloadJob: " + job);
                // A null job changes nothing: the status stays INFO_FETCH_START, no notification
                // goes out and next does not run.
                if (job != null) {
                    fetchTask.owner.mJob = job;
                    fetchTask.owner.mJob.setEndReason(EndReason.NONE);
                    fetchTask.owner.mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
                    // Runs after mJob is replaced so stale downloader entries are judged against
                    // the new job's URLs.
                    fetchTask.owner.clearHistoryTasks(fetchTask.owner.mJob);

                    fetchTask.owner.notifyDownloadFollowStatus(fetchTask.owner.mJob.getStatus(), fetchTask.owner.mJob);
                    PreDownloadReport.reportStatus("1", "");
                    if (fetchTask.next != null) {
                        fetchTask.owner.mWorkScheduler.runOnThread(fetchTask.next);
                    }
                }
            }

            @Override
            public void onFetchFail(int errorCode) {
                fetchTask.owner.mJob.setEndReason(EndReason.FETCH_TASKS_FAIL);
                fetchTask.owner.mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                fetchTask.owner.mJob.setErrorDetail(String.valueOf(errorCode));
                fetchTask.owner.notifyDownloadFollowStatus(fetchTask.owner.mJob.getStatus(), fetchTask.owner.mJob);
                PreDownloadReport.reportStatus("0", String.valueOf(errorCode));
            }
        }
    }
}
