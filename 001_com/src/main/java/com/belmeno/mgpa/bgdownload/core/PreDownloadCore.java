/*
 * Turns download-engine callbacks for the inherited job into analytics events and session timing
 * for the pre-download job. onDownloadStatusChanged lets the base class handle each callback
 * first, then finds the file package by URL and routes START, PAUSE, COMPLETE, FAILED and PROGRESS
 * to private handlers. stop() and destroy() send paused and deleted reports before delegating to
 * the base class. All handlers share three things: the inherited mJob for sizes and file states,
 * the PDSessionManager singleton for segment times and the once-per-job task_start flag, and
 * PreDownloadEventReporter for sending. task_complete goes out only when no file in the job is
 * still in a state other than COMPLETE or FAILED.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Environment;
import android.os.StatFs;

import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Map;

/**
 * 可预下载核心 V2.
 * <p>
 * 负责：
 * <ol>
 *   <li>任务下载开始、暂停、完成、删除的上报</li>
 *   <li>文件下载失败的上报</li>
 *   <li>记录会话片段的起止时间</li>
 * </ol>
 * </p>
 * 继承 {@link BaseDownloadCore} 获得下载引擎的基础调用。
 */
public class PreDownloadCore extends BaseDownloadCore {

    private static final String TAG = "MGPA-PreDownloadCoreV2";

    /** 会话管理器（segments、sessionId、起止时间） */
    private final PDSessionManager sessionStore;

    /** 上报工具（构建参数、调用 Reporter.report） */
    private final PreDownloadEventReporter reporter;

    /**
     * Private, so instances come only from getInstance; both collaborators are process-wide
     * singletons fetched once and shared with the reporter.
     */
    private PreDownloadCore() {
        super();
        sessionStore = PDSessionManager.getInstance();
        reporter = PreDownloadEventReporter.getInstance();
    }

    public static PreDownloadCore getInstance() {
        return PreDownloadCoreHolder.INSTANCE;
    }

    /**
     * 单例持有类 -- IoDH（延迟加载、线程安全）
     */
    private static abstract class PreDownloadCoreHolder {
        private static final PreDownloadCore INSTANCE = new PreDownloadCore();
    }

    // ======================================================================
    // 父类方法重写
    // ======================================================================

    @Override
    public synchronized void destroy() {
        // Reporting runs only for a valid job with a non-empty id, and any exception is caught
        // inside, so super.destroy() below always runs.
        if (mJob.isValid()) {
            try {
                String jobId = mJob.getJobId();
                if (jobId != null && !jobId.isEmpty()) {
                    int statusBefore = mJob.getStatus();
                    long totalSize = mJob.getTotalSize();
                    long downloadedSize = mJob.getDownloadedSize();
                    // Progress is a percentage: 250 of 1000 bytes gives 25.0. A zero or negative
                    // total gives 0 rather than dividing by zero.
                    float progress = totalSize > 0 ? ((float) downloadedSize / totalSize * 100.0f) : 0f;

                    // 获取存储空间信息
                    long storageFreeSize = PreDownloadHelper.getAvailableStorageBytes();
                    // Stays 0 if StatFs on external storage throws, so the deletion is still
                    // reported with the free size alone.
                    long storageTotalSize = 0L;
                    try {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        // Capacity in bytes is block size times block count, e.g. 4096-byte blocks
                        // × 1,000,000 blocks = 4,096,000,000.
                        storageTotalSize = stat.getBlockSizeLong() * stat.getBlockCountLong();
                    } catch (Exception ignored) {}

                    // Sent before invalidateSession, so the event is built while the job's session
                    // is still registered in the session manager.
                    reporter.reportTaskDeleted(jobId, statusBefore, totalSize, downloadedSize,
                            progress, storageFreeSize, storageTotalSize);
                    LogUtil.d(TAG, "[destroy]: reportTaskDeleted jobId=" + jobId
                            + " statusBefore=" + statusBefore
                            + " totalSize=" + totalSize + " downloaded=" + downloadedSize
                            + " progress=" + progress
                            + " storageFree=" + storageFreeSize + " storageTotal=" + storageTotalSize);

                    // 清理会话，并重置 task_start 上报标记
                    sessionStore.invalidateSession(jobId);
                    // Clearing the flag lets a later START under the same job id send task_start
                    // again instead of being skipped.
                    sessionStore.resetTaskStartReported(jobId);
                    LogUtil.d(TAG, "[destroy]: invalidated session for jobId=" + jobId);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "[destroy]: report deleted event error=" + e.getMessage());
            }
        }
        super.destroy();
    }

    @Override
    public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo taskInfo) {
        // The base class sees every callback, including null ones and files outside the current
        // job, before the filtering below.
        super.onDownloadStatusChanged(status, taskInfo);
        if (status == null || taskInfo == null) {
            return;
        }
        try {
            // Files are matched to the job by URL; a URL the job does not know yields null and is
            // ignored.
            PreDownloadPkg pkg = mJob.getPkgByUrl(taskInfo.url);
            if (pkg == null) {
                // 非当前任务中的文件，不处理
                return;
            }
            // The job id is taken from the package, so every event names the job the file belongs
            // to.
            String jobId = pkg.predownloadJobId;
            switch (status) {
                case START:
                    handleStartEvent(jobId, pkg);
                    break;
                case PAUSE:
                    handlePauseEvent(jobId, pkg, taskInfo);
                    break;
                case COMPLETE:
                    handleCompleteEvent(jobId, pkg, taskInfo);
                    break;
                case FAILED:
                    handleFailedEvent(jobId, pkg, taskInfo);
                    break;
                case PROGRESS:
                    handleProgressEvent(jobId, pkg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[onDownloadStatusChanged]: error=" + e.getMessage());
        }
    }

    /**
     * 处理 COMPLETE 事件。
     * <p>
     *     若文件包状态已为 FAILED（如 MD5 校验失败），按失败事件处理；<br>
     *     否则检查全部文件是否已结束，并上报 task_complete。
     * </p>
     *
     * @param jobId        任务 ID
     * @param pkg          文件下载包
     * @param taskInfo     下载回调信息（含错误详情）
     */
    private void handleCompleteEvent(String jobId, PreDownloadPkg pkg, DownloadTaskInfo taskInfo) {
        if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.FAILED) {
            // 回调为 COMPLETE 但文件已判定失败，走失败分支，保证上报与计数一致
            handleFailedEvent(jobId, pkg, taskInfo);
            return;
        }
        // Only a file not marked FAILED reaches here; the check may still send nothing while other
        // files are pending.
        checkAndReportTaskComplete(jobId);
    }

    /**
     * 处理 START 事件。
     * <p>
     *     记录片段开始时间；若该任务尚未上报过 task_start，
     *     收集任务总文件大小、总文件个数并上报 task_start。
     * </p>
     *
     * @param jobId    任务 ID
     * @param pkg      文件下载包
     */
    private void handleStartEvent(String jobId, PreDownloadPkg pkg) {
        // Every START opens a segment, even when task_start was already sent, so resumed downloads
        // are also timed.
        sessionStore.recordSegmentStart(jobId, System.currentTimeMillis());

        // task_start
        // 检查是否已上报过
        if (!sessionStore.isTaskStartReported(jobId)) {
            // Size and count describe the whole job, not the single file that just started.
            long totalSize = mJob.getTotalSize();
            int fileCount = mJob.getPkgMap().size();
            reporter.reportTaskStart(jobId, totalSize, fileCount);
            // Marked after sending, so START callbacks for the job's other files take the skip
            // branch.
            sessionStore.markTaskStartReported(jobId);
            LogUtil.d(TAG, "[handleStartEvent]: reportTaskStart jobId=" + jobId
                    + " totalSize=" + totalSize + " fileCount=" + fileCount);
        } else {
            LogUtil.d(TAG, "[handleStartEvent]: task already reported, skip. jobId=" + jobId);
        }
    }

    /**
     * 处理 PAUSE 事件：记录片段结束时间。
     *
     * @param jobId    任务 ID
     * @param pkg      文件下载包
     * @param taskInfo 下载回调信息
     */
    private void handlePauseEvent(String jobId, PreDownloadPkg pkg, DownloadTaskInfo taskInfo) {
        // Closes the segment opened by START so paused time is not counted as elapsed download
        // time.
        sessionStore.recordSegmentEnd(jobId, System.currentTimeMillis());
        // 注意：此处不上报 task_paused，统一由 stop() 上报
        LogUtil.d(TAG, "[handlePauseEvent]: segment ended, jobId=" + jobId
                + " file=" + pkg.getFileName() + " reason=" + taskInfo.pauseReason);
    }

    /**
     * 节流保存进度，仅记录每个文件下载中的 progress。
     */
    private void handleProgressEvent(String jobId, PreDownloadPkg pkg) {
        // Only a logging Runnable is handed to throttledFlush; the session manager decides when
        // and how often it runs.
        sessionStore.throttledFlush(jobId, new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "[handleProgressEvent]: throttled save, file="
                        + pkg.getFileName() + " progress=" + pkg.progress);
            }
        });
    }

    /**
     * 检查所有文件是否结束，全部结束后上报 task_complete。
     *
     * @param jobId 任务 ID
     */
    private void checkAndReportTaskComplete(String jobId) {
        int totalFileCount = 0;
        int successFileCount = 0;
        int failedFileCount = 0;
        long totalDownloadedSize = 0;

        // Any file not yet COMPLETE or FAILED returns at once, so task_complete waits for the last
        // file. For example, COMPLETE, FAILED, COMPLETE gives total 3, success 2, failed 1 and
        // resultCode 1.
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
            PreDownloadPkg p = entry.getValue();
            PreDownloadPkg.DownloadStatus status = p.getStatus();
            totalFileCount++;
            if (status == PreDownloadPkg.DownloadStatus.COMPLETE) {
                successFileCount++;
                // Only completed files add their downloadSize; bytes of failed files are left out
                // of the total.
                totalDownloadedSize += p.downloadSize;
            } else if (status == PreDownloadPkg.DownloadStatus.FAILED) {
                failedFileCount++;
            } else {
                // 仍有文件未结束，不上报
                return;
            }
        }

        // An empty package map sends nothing, since there is no file to have finished.
        if (totalFileCount > 0) {
            // 全部文件已结束（有成功，也可能有失败）
            sessionStore.recordSegmentEnd(jobId, System.currentTimeMillis());
            int resultCode = (failedFileCount > 0) ? 1 : 0; // 0=全部成功 1=有失败
            reporter.reportTaskComplete(jobId, resultCode, totalDownloadedSize,
                    totalFileCount, successFileCount, failedFileCount);
            LogUtil.d(TAG, "[checkAndReportTaskComplete]: reportTaskComplete jobId="
                    + jobId + " resultCode=" + resultCode
                    + " success=" + successFileCount + " failed=" + failedFileCount);
        }
    }

    /**
     * 处理 FAILED 事件。
     * <p>
     *     - 结束片段时间<br>
     *     - 上报文件下载失败的错误码和错误信息<br>
     *     - 然后检查全部文件是否结束，以决定是否上报 task_complete
     * </p>
     *
     * @param jobId    任务 ID
     * @param pkg      文件下载包
     * @param taskInfo 下载回调信息（含错误详情）
     */
    private void handleFailedEvent(String jobId, PreDownloadPkg pkg, DownloadTaskInfo taskInfo) {
        sessionStore.recordSegmentEnd(jobId, System.currentTimeMillis());
        // These defaults, -1 and empty, remain only if reading the error below throws.
        int errorCode = -1;
        String errorMsg = "";

        try {
            // The code stored on the package is a string and takes precedence over the callback's
            // error detail.
            if ("-1002".equals(pkg.errorCode)) {
                // MD5 校验失败：文件已删除，错误码记录在 pkg 中
                errorCode = -1002;
                errorMsg = "MD5 mismatch, file deleted";
            } else {
                DownloadErrorDetail errorDetail = taskInfo.errorDetail;
                if (errorDetail != null) {
                    errorCode = errorDetail.errCode;
                    errorMsg = errorDetail.errMsg;
                } else {
                    // A missing error detail is reported as 0, which keeps it apart from the -1
                    // that marks an exception while reading.
                    errorCode = 0;
                    errorMsg = "";
                }
            }
        } catch (Exception ignore) {
        }

        // 上报下载失败事件
        reporter.reportFileDownloadFailed(jobId, pkg, errorCode, errorMsg);
        LogUtil.d(TAG, "[handleFailedEvent]: reportFileDownloadFailed jobId=" + jobId + " file=" + pkg.getFileName() + " errorCode=" + errorCode + " errorMsg=" + errorMsg);

        // 全量检测，最后一个文件结束时触发 task_complete 上报
        checkAndReportTaskComplete(jobId);
    }

    @Override
    public synchronized void stop() {
        // Same guard as destroy: a report failure is logged and super.stop() still runs.
        if (mJob.isValid()) {
            try {
                String jobId = mJob.getJobId();
                if (jobId != null && !jobId.isEmpty()) {
                    long totalSize = mJob.getTotalSize();
                    long downloadedSize = mJob.getDownloadedSize();
                    int totalFileCount = mJob.getPkgMap().size();
                    int successFileCount = mJob.getSuccessCount();
                    // Same percentage rule as destroy: downloaded over total times 100, or 0 when
                    // the total is not positive.
                    float progress = totalSize > 0 ? ((float) downloadedSize / totalSize * 100.0f) : 0f;

                    // 结束当前片段
                    sessionStore.recordSegmentEnd(jobId, System.currentTimeMillis());

                    // The reason is fixed to manual_stop, because PAUSE callbacks only close
                    // segments and this is the only place task_paused is sent.
                    reporter.reportTaskPaused(jobId, "manual_stop", totalSize, downloadedSize,
                            progress, totalFileCount, successFileCount);
                    LogUtil.d(TAG, "[stop]: reportTaskPaused jobId=" + jobId
                            + " totalSize=" + totalSize + " downloaded=" + downloadedSize
                            + " progress=" + progress + " totalFiles=" + totalFileCount
                            + " successFiles=" + successFileCount);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "[stop]: report paused event error=" + e.getMessage());
            }
        }
        super.stop();
    }

}
