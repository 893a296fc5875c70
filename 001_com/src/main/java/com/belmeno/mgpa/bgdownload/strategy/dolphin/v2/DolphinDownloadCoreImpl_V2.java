/*
 * Drives a pre-download job through an external updater reached via DolphinProxy, and turns its
 * callbacks into package entries and status changes on mJob. The fetch, start and stop entry
 * points each post a runnable onto mWorkScheduler. Fetch and start also queue a poll runner, which
 * calls pollDolphin once a second for as long as it returns true. DolphinCallback creates one
 * package per watched update stage, tracks its bytes, and ends the job with FOLLOW_END on success
 * or error. The runners set the flags callStart, notifyOutStart and notifyFetchEnd, and the
 * callback reads them, so INFO_FETCH_END and DOWNLOAD_START are each sent once per run.
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v2;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import androidx.annotation.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.core.PreDownloadReport;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.bgdownload.core.PreDownloadThread;
import com.belmeno.mgpa.bgdownload.core.ServiceLifecycleCallback;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

@Keep()
public class DolphinDownloadCoreImpl_V2 extends AbsDownloadCore implements ServiceLifecycleCallback {
    public static final String TAG = "TGPA-DolphinDownloaderV2";
    /**
     * Sizes from the updater are multiplied by this before being stored in packages, so a callback
     * value of 2048 becomes 2,097,152 bytes.
     */
    public static final long KB = 1 * 1024;
    /**
     * Holds UpdateStage ordinals whose callbacks are acted on; callbacks for any other stage are
     * logged and otherwise ignored.
     */
    private final HashSet<Integer> mFocusStage = new HashSet<>(4); // 关注的 UpdateStage

    /**
     * The proxy singleton is created on the first getInstance call here, and setLogLevel and
     * setObserver silently do nothing if its reflective lookup failed.
     */
    public DolphinDownloadCoreImpl_V2() {
        super(PreDownloadThread.getInstance());
        if (AppDataUtil.isDebugMode()) {
            DolphinProxy.getInstance().setLogLevel(0);
        }
        DolphinProxy.getInstance().setObserver(new DolphinCallback());
        mFocusStage.add(UpdateStage.kDownloadPD.ordinal());
        mFocusStage.add(UpdateStage.kResourceUpdate.ordinal());
        mFocusStage.add(UpdateStage.kSubpatchUpdate.ordinal());
        mFocusStage.add(UpdateStage.kPreDownload.ordinal());
    }

    // 上一次是否回调了开始
    boolean callStart = false;
    // 标记通知flag
    volatile boolean notifyOutStart = false;
    /**
     * Set by the fetch and start runners and cleared by the first watched onGetNewVersion after it
     * sends INFO_FETCH_END.
     */
    volatile boolean notifyFetchEnd = false;

    @Override
    public DownloaderLibType getType() {
        return DownloaderLibType.KOG;
    }

    @Override
    public void fetchPreDownloadTasks() {
        // The fetch and the poll are queued as separate tasks on the same scheduler, and the poll
        // runner then reschedules itself.
        mWorkScheduler.runOnThread(mFetchRunner);
        startPollCallback();
    }

    @Override
    public String queryTask(boolean timeLimit) {
        // The timeLimit flag is not consulted; the current job is always serialized as JSON.
        return mJob.toJsonString();
    }

    @Override
    public void startDownload() {
        mWorkScheduler.runOnThread(mStartRunner);
        startPollCallback();

    }

    @Override
    public void startDownloadFollow() {
        mWorkScheduler.runOnThread(mStartRunner);
        startPollCallback();
    }

    @Override
    public void stop() {
        // Stop does not cancel mPollRunner, so polling goes on until pollDolphin returns false or
        // a callback cancels it.
        mWorkScheduler.runOnThread(mStopRunner);
    }

    @Override
    public void destroy() {

    }

    @Override
    public long getDownloadSized() {
        // Sums downloadSize over all packages currently in the job.
        return calculateDownloadSize();
    }

    @Override
    public void deletePreDownloadFiles(String[] ids) {

    }

    @Override
    public void onCreate(Service service, String packageName) {
        DolphinProxy.getInstance().create(service);
    }

    @Override
    public boolean isValid() {
        return DolphinProxy.getInstance().isInitSuccess();
    }

    @Override
    public void onDestroy(Service service) {
        DolphinProxy.getInstance().destroyDolphin();
    }

    private void startPollCallback() {
        mWorkScheduler.runOnThread(mPollRunner);
    }

    // 轮询回调，返回true时每秒继续轮询
    private final Runnable mPollRunner = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself with a 1000 ms delay while the poll reports true. The proxy
            // returns false when init failed or the call threw, which ends the loop. The callbacks
            // also cancel it directly.
            if (DolphinProxy.getInstance().pollDolphin()) {
                mWorkScheduler.postDelayed(this, 1000);
            }
        }
    };
    private final Runnable mFetchRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mFetchRunner]");
            // When the service switch is off, the job ends with NO_ALLOW and the updater task is
            // never started.
            if (!PreDownloadService.isOpen()) {
                // 预下载开关关闭
                LogUtil.d(TAG, "[mFetchRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }
            // Set before the task starts, so the first watched onGetNewVersion reports
            // INFO_FETCH_END. callStart is not set here, so that callback cancels polling and
            // returns false.
            notifyFetchEnd = true;
            mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            DolphinProxy.getInstance().startDolphinTask();
        }
    };
    private final Runnable mStartRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                // 预下载开关关闭
                LogUtil.d(TAG, "[mStartRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }
            // Any running task is stopped before the flags are raised and the task is restarted.
            // As a result, a run begun by fetch is replaced by one with callStart true.
            DolphinProxy.getInstance().stopDolphinTask();
            callStart = true;
            notifyOutStart = true;
            notifyFetchEnd = true;
            // INFO_FETCH_START is only emitted here when no fetch has moved the job past
            // JOB_CREATE.
            if (mJob.getStatus() == PreDownloadJobStatus.JOB_CREATE) {
                mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            }
            DolphinProxy.getInstance().startDolphinTask();
        }
    };
    private final Runnable mStopRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStopRunner]");
            // Packages still START or PROGRESS become PAUSE, the job becomes DOWNLOAD_PAUSE, and
            // that status is then broadcast.
            DolphinProxy.getInstance().stopDolphinTask();
            updatePause();
            notifyDownloadFollowStatus(mJob.getStatus(), mJob);
        }
    };

    private void updatePause() {
        Map<String, PreDownloadPkg> packages = mJob.getFileTasks();
        for (PreDownloadPkg pkg : packages.values()) {
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || pkg.getStatus() == PreDownloadPkg.DownloadStatus.START) {
                pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        mJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    /**
     * 按Job整体进度更新各包的开始状态并上报
     */
    private void updateJobStart(long totalSize, long downloadedSize) {
        Map<String, PreDownloadPkg> packages = mJob.getFileTasks();
        int pkgSize = packages.size();
        int totalProgress = 0;
        if (totalSize > 0) {
            // For example, totalSize 1000 and downloadedSize 250 give totalProgress 25. With three
            // packages, each then gets downloadSize 83, because the division is integer.
            totalProgress = (int) ((downloadedSize / (float) totalSize) * 100);
        }
        long pkgDownloadSize = 0;
        if (pkgSize > 0) {
            pkgDownloadSize = (downloadedSize / pkgSize);
        }
        // Packages are only touched while the job is in DOWNLOAD_START.
        if (mJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
            for (PreDownloadPkg pkg : packages.values()) {
                pkg.stepLog.append("_").append(totalProgress);
                pkg.errorLog.append("_").append("s");
                pkg.downloadSize = pkgDownloadSize;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                PreDownloadReport.reportDownloadProgress("0", pkg, "", 0, "1", "", "", downloadedSize);
            }
        }
    }

    private void updatePkgStart(PreDownloadPkg preDownloadPkg) {
        // addStageFile returns null when the stage needs zero bytes, so a null package is skipped.
        if (preDownloadPkg == null) return;
        preDownloadPkg.stepLog.append("_").append(0);
        preDownloadPkg.errorLog.append("_").append("s");
        preDownloadPkg.downloadSize = 0;
        preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.START);
        PreDownloadReport.reportDownloadProgress("0", preDownloadPkg, "", 0, "1", "", "", 0);
    }

    /**
     * 通用文件下载进度回调
     */
    private void updateProgress(int updateStage, long fullSize, long downloadSize) {
        // The package is found by the same stage file name that addStageFile used; stages without
        // a package are ignored.
        PreDownloadPkg preDownloadPkg = mJob.getPkgByFileName(getStageFileName(updateStage));
        if (preDownloadPkg == null) {
            return;
        }
        // Values that are equal or smaller are dropped, so progress never moves backwards and
        // repeated callbacks change nothing.
        if (preDownloadPkg.downloadSize >= downloadSize) return;
        preDownloadPkg.downloadSize = downloadSize;
        // Percent of the package file size. For example, 3,145,728 of 10,485,760 bytes gives 30.
        int progress = (int) ((preDownloadPkg.downloadSize * 100 / preDownloadPkg.getFileSize()));
        preDownloadPkg.progress = progress;
        // A step entry is logged only after progress has grown by at least 10 points since the
        // last entry. Starting from 0, values 12, 20 and 22 log 12 and 22.
        if (progress - preDownloadPkg.lastReportedProgress >= 10) {
            preDownloadPkg.lastReportedProgress = progress;
            preDownloadPkg.stepLog.append("_").append(progress);
            preDownloadPkg.errorLog.append("_").append("d");
        }
        // Listeners are notified only when tryUpdateJobStatus reports that the job status was
        // updated.
        if (mJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) {
            notifyDownloadFollowStatus(mJob.getStatus(), mJob);
        }
    }

    /**
     * 更新失败
     */
    private void updateFail(long errorCode) {
        Map<String, PreDownloadPkg> packages = mJob.getFileTasks();
        // Every package is marked FAILED and reported with result "0" and the error code, whatever
        // its previous state.
        for (PreDownloadPkg preDownloadPkg : packages.values()) {
            preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
            preDownloadPkg.stepLog.append("_").append(preDownloadPkg.progress);
            preDownloadPkg.errorLog.append("_").append("f");
            PreDownloadReport.reportDownloadProgress("0", preDownloadPkg, "", 0, "0", String.valueOf(errorCode), "", preDownloadPkg.downloadSize);
        }
        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
        // This is the same code that onError labels "apk too old"; any other code ends the job as
        // DOWNLOAD_ERROR.
        if (errorCode == 154140722) {
            mJob.setEndReason(EndReason.APK_TOO_OLD);
        } else {
            mJob.setEndReason(EndReason.DOWNLOAD_ERROR);
        }
    }

    /**
     * 更新成功
     */
    private void updateSuccess() {
        Map<String, PreDownloadPkg> packages = mJob.getFileTasks();
        for (PreDownloadPkg preDownloadPkg : packages.values()) {
            preDownloadPkg.progress = (int) 100;
            // The kDownloadPD stage package keeps its tracked byte count; every other package is
            // set to its full file size.
            if (!getStageFileName(UpdateStage.kDownloadPD.ordinal()).equals(preDownloadPkg.getFileName())) {
                preDownloadPkg.downloadSize = preDownloadPkg.getFileSize();
            }
            preDownloadPkg.stepLog.append("_").append(preDownloadPkg.progress);
            preDownloadPkg.errorLog.append("_").append("c");
            preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            PreDownloadReport.reportDownloadProgress("0", preDownloadPkg, "", 0, "1", "", "", preDownloadPkg.downloadSize);
        }
        // A success with no packages at all ends the job as NO_TASKS instead of DOWNLOAD_COMPLETE.
        if (mJob.hasFiles()) {
            mJob.setEndReason(EndReason.DOWNLOAD_COMPLETE);
        } else {
            mJob.setEndReason(EndReason.NO_TASKS);
        }
        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
    }

    /**
     * Registered through DolphinProxy.setObserver, which hands the updater a reflective object of
     * its own observer type that forwards to these methods.
     */
    private class DolphinCallback implements DolphinObserver4TGPA_V2 {

        @Override
        public boolean onGetNewVersion(int updateStage, long fullSize, long downloadSize, String version) {
            LogUtil.debug("[onGetNewVersion]:updateStage:%d remoteSize:%d needDownloadSize:%d versionTag: %s",
                    updateStage, fullSize, downloadSize, version);
            // Unwatched stages return true at once and leave the job untouched.
            if (!mFocusStage.contains(updateStage)) {
                LogUtil.debug("[onGetNewVersion]:updateStage is ignore");
                return true;
            }
            // Without a start request, polling is cancelled once a watched stage is reported.
            if (!callStart) {
                mWorkScheduler.cancel(mPollRunner);
            }
            PreDownloadPkg pkg = mJob.getPkgByFileName(getStageFileName(updateStage));
            // A package is rebuilt when none exists or its file size is below the newly needed
            // bytes. For example, an existing 1,048,576-byte package is replaced when downloadSize
            // is 2048, since 2048 × 1024 = 2,097,152.
            if (pkg == null || pkg.getFileSize() < downloadSize * KB) {
                if (pkg != null) {
                    LogUtil.d(TAG, "[onGetNewVersion]: Exist Pre Pkg and downloadSize is less. Remove It");
                    mJob.removePkg(pkg.getFileName());
                }
                // The result may be null when downloadSize is 0, and updatePkgStart tolerates
                // that.
                pkg = addStageFile(updateStage, fullSize * KB, downloadSize * KB, version);
                updatePkgStart(pkg);
            }
            if (notifyFetchEnd) {
                notifyFetchEnd = false;
                notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_END, mJob);
            }
            mJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.START);
            if (notifyOutStart) {
                notifyDownloadFollowStatus(PreDownloadJobStatus.DOWNLOAD_START, mJob);
                notifyOutStart = false;
            }
            // The updater receives true only when this run was begun by the start runner.
            return callStart;
        }

        @Override
        public void onProgress(int updateStage, int updateCurStage, long fullSize, long downloadSize) {
            LogUtil.debug("TGPA-DolphinDownloaderV2 [onProgress]: updateStage:%d versionCurStage:%d needDownloadSize:%d downloadedSize: %d", updateStage,
                    updateCurStage, fullSize, downloadSize);
            // Progress is applied only when the current-stage value is 95 and the stage is
            // watched; sizes are converted to bytes first.
            if (updateCurStage == 95 && mFocusStage.contains(updateStage)) {
                updateProgress(updateStage, fullSize * KB, downloadSize * KB);
            }
        }

        @Override
        public void onSuccess(String version) {
            LogUtil.debug("TGPA-DolphinDownloaderV2 [onSuccess]");
            // Reset so that a later onGetNewVersion from a fetch-only run cancels polling again.
            callStart = false;
            // The job-level total is reported with a null package before the per-package
            // completion reports.
            PreDownloadReport.reportDownloadProgress("0", null, "totalTAG", 0, "1", "", "", calculateDownloadSize());
            updateSuccess();
            mWorkScheduler.cancel(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }

        @Override
        public void onError(long errorCode) {
            LogUtil.debug("TGPA-DolphinDownloaderV2[onError]: " + errorCode);
            // This code returns with no state change, so the job keeps its status and polling is
            // not cancelled.
            if (errorCode == 221249538L) {
                LogUtil.d(TAG, " [onError]: just do not continue download");
                return;
            }
            String reason = "";
            if (errorCode == 154140722L) {
                LogUtil.d(TAG, "[onError]: APK too old.");
                reason = "apk too old";
            }
            callStart = false;
            // The byte total is taken before updateFail, which leaves package sizes unchanged.
            long downloadSized = calculateDownloadSize();
            PreDownloadReport.reportDownloadProgress("0", null, "totalTAG", 0, "0", String.valueOf(errorCode), reason, downloadSized);
            updateFail(errorCode);
            mWorkScheduler.cancel(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }
    }

    private PreDownloadPkg addStageFile(int stage, long fullSize, long downloadSize, String versionTag) {
        // Stages that need zero or fewer bytes get no package, and null is returned.
        if (downloadSize > 0) {
            String localPath = getStageFileName(stage);
            // The stage file name serves as both the path and the name, and the needed bytes
            // become the file size.
            PreDownloadPkg pkg = new PreDownloadPkg(localPath, "", localPath, downloadSize, "", false);
            mJob.addPkg(pkg);
            // Only the first package added to an empty job sets the job total, from its stage's
            // full size.
            if (mJob.getTotalSize() == 0) {
                mJob.setTotalSize(fullSize);
            }
            return pkg;
        }
        return null;
    }

    private long calculateDownloadSize() {
        long downloadSized = 0;
        Map<String, PreDownloadPkg> packages = mJob.getFileTasks();
        for (Map.Entry<String, PreDownloadPkg> element : packages.entrySet()) {
            PreDownloadPkg pkg = element.getValue();
            downloadSized += pkg.downloadSize;
        }
        return downloadSized;
    }

    private String getStageFileName(int updateStage) {
        // For example, stage ordinal 3 gives "dolphinFile_3". Lookup and creation both use this,
        // so they must stay identical.
        return "dolphinFile_" + updateStage;
    }
}
