/*
 * Adapts a downloader engine reached through DolphinProxy to the AbsDownloadCore contract. Public
 * entry points post runnables onto the shared work scheduler, and those runnables start, stop or
 * poll the engine. The engine reports back through the inner observer, whose callbacks rebuild or
 * update the shared mJob and its packages and then notify followers with
 * notifyDownloadFollowStatus. A poll runnable calls the engine's poll method every 150 ms for as
 * long as it returns true. The callStart flag is set by the start runnable and consumed by
 * onGetNewVersion, and it decides whether the engine is told to go on and download.
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import androidx.annotation.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.AbsDownloadCore;
import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.core.PreDownloadReport;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.bgdownload.core.PreDownloadThread;
import com.belmeno.mgpa.bgdownload.core.ServiceLifecycleCallback;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Map;

@Keep
public class DolphinDownloadCoreImpl extends AbsDownloadCore implements ServiceLifecycleCallback {

    public static final String TAG = "TGPA-DolphinDownloader";

    /**
     * Multiplier applied in onProgress, which treats the engine's successedSize as kilobytes, so
     * mDownloadSize holds bytes.
     */
    public static final long KB = 1024;

    /**
     * callFetch is set by the fetch runnable and cleared by error 221249538. callStart is set by
     * the start runnable and cleared by onGetNewVersion, which returns its earlier value.
     */
    boolean callFetch = false;
    boolean callStart = false;
    /**
     * Bytes downloaded in the current run. It is reset on each new-version report and used in the
     * success and failure reports and in getDownloadSized.
     */
    private long mDownloadSize = 0;

    /**
     * The log level is raised only in debug mode, and the observer is registered once per
     * instance; both calls do nothing inside DolphinProxy if its reflective setup failed.
     */
    public DolphinDownloadCoreImpl() {
        super(PreDownloadThread.getInstance());
        if (AppDataUtil.isDebugMode()) {
            DolphinProxy.getInstance().setLogLevel(0);
        }
        DolphinProxy.getInstance().setObserver(new DolphinObserverImpl());
    }

    @Override
    public boolean isValid() {
        // Validity is simply whether the proxy found the engine classes at startup.
        return DolphinProxy.getInstance().isInitSuccess();
    }

    @Override
    public void deletePreDownloadFiles(String[] pkgNames) {

    }

    @Override
    public void fetchPreDownloadTasks() {
        // Polling is queued right after the fetch so the engine's pollCallback is driven while the
        // fetch runs.
        mWorkScheduler.runOnThread(mFetchRunner);
        startPollCallback();
    }

    @Override
    public String queryTask(boolean isFirst) {
        // isFirst is ignored; the current job is serialized as is.
        return mJob.toJsonString();
    }

    /**
     * Builds a fresh job with absolute total size set to remoteVersion as passed; fileInfo is not
     * used. At most one package is added, named from its size: needUpdateSize 2048 gives
     * "dolphinFile_2048" with file size 2048. A zero or negative size leaves the job empty, which
     * updateSuccess later reports as NO_TASKS.
     */
    private PreDownloadJob generatePreDownloadJob(long remoteVersion, long needUpdateSize, String fileInfo) {
        PreDownloadJob job = new PreDownloadJob();
        job.setAllowDownload(true);
        job.jobType = 0;
        job.setAbsTotalSize(remoteVersion);
        if (needUpdateSize > 0) { /* add a task only when there is something to download */
            String fileName = "dolphinFile_" + needUpdateSize;
            PreDownloadPkg pkg = new PreDownloadPkg(
                    fileName,
                    "",
                    fileName,
                    needUpdateSize,
                    "", false);
            job.addPkg(pkg);
        }
        job.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        job.setEndReason(EndReason.NONE);
        return job;
    }

    /**
     * Handed to the engine by DolphinProxy.setObserver, which wraps it as the engine's own
     * callback interface.
     */
    private class DolphinObserverImpl implements DolphinObserver4TGPA {
        @Override
        public boolean onGetNewVersion(long remoteVersion, long needUpdateSize, String fileInfo) {
            LogUtil.debug("[onGetNewVersion]: remoteSize:%d needDownloadSize:%d fileInfo: %s", remoteVersion, needUpdateSize, fileInfo);
            // Returns true only when a start request came before this report; the flag is cleared
            // so a later fetch-only run does not inherit it. On a fetch-only report the poll loop
            // is cancelled here.
            boolean startCalled = callStart;
            if (startCalled) {
                callStart = false;
            } else { /* only do poll for start download calling */
                mWorkScheduler.cancel(mPollRunner);
            }
            // Reset before mJob is replaced so sizes from the previous run do not leak into this
            // job's reports.
            mDownloadSize = 0;
            mJob = generatePreDownloadJob(remoteVersion, needUpdateSize, fileInfo);
            notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_END, mJob);
            return startCalled;
        }

        @Override
        public void onProgress(int curVersionStage, long needUpdateSize, long successedSize) {
            LogUtil.debug("TGPA-DolphinDownloader[onProgress]: curVersionStage:%d needDownloadSize:%d downloadedSize: %d", curVersionStage, needUpdateSize, successedSize);
            // Only stage 95 is handled; every other stage is logged and ignored.
            switch (curVersionStage) {
                case 95: {
                    // For example, successedSize 300 gives mDownloadSize 307200.
                    mDownloadSize = KB * successedSize;
                    // When the job status changed, a job now at DOWNLOAD_START gets start logs and
                    // start reports, any other state gets a progress update, and followers are
                    // notified. When it did not change, progress is updated without a
                    // notification.
                    if (mJob.tryUpdateJobStatus(PreDownloadPkg.DownloadStatus.PROGRESS)) { /* update and report job start status only for job downloading */
                        if (mJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                            updateJobStart(needUpdateSize, successedSize);
                        } else {
                            updateProgress(needUpdateSize, successedSize);
                        }
                        notifyDownloadFollowStatus(mJob.getStatus(), mJob);
                    } else {
                        updateProgress(needUpdateSize, successedSize);
                    }
                }
                break;

            }
        }

        @Override
        public void onSuccess() {
            LogUtil.debug("TGPA-DolphinDownloader[onSuccess]");
            // The job-level total report uses mDownloadSize and is sent before the per-package
            // completion reports in updateSuccess.
            PreDownloadReport.reportDownloadProgress("0", null, "totalTAG", 0, "1", "", "", mDownloadSize);
            updateSuccess();
            mWorkScheduler.cancel(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }

        @Override
        public void onError(long errorCode) {
            LogUtil.debug("TGPA-DolphinDownloader[onError]: " + errorCode);
            // This code only clears callFetch: nothing is reported, the job is unchanged and
            // polling keeps running.
            if (errorCode == 221249538L) {
                LogUtil.d(TAG, "[onError]: just do not continue download, callFetch: " + callFetch);
                callFetch = false;
                return;
            }
            String errorInfo = "";
            // This code gets an info string here and the APK_TOO_OLD end reason in updateFail;
            // other codes send empty info and end with DOWNLOAD_ERROR.
            if (errorCode == 154140722L) {
                LogUtil.d(TAG, "[onError]: APK too old.");
                errorInfo = "apk too old";
            }
            PreDownloadReport.reportDownloadProgress("0", null, "totalTAG", 0, "0", errorCode + "", errorInfo, mDownloadSize);
            updateFail(errorCode);
            mWorkScheduler.cancel(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }
    }

    @Override
    public void startDownload() {
        // Both start entry points share mStartRunner and start polling the same way.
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
        // Polling is not cancelled here; the poll loop ends only when the engine's poll returns
        // false.
        mWorkScheduler.runOnThread(mStopRunner);
    }

    @Override
    public void destroy() {

    }

    @Override
    public DownloaderLibType getType() {
        return DownloaderLibType.KOG;
    }

    @Override
    public void onCreate(Service service, String tag) {
        DolphinProxy.getInstance().attachService(service);
    }

    @Override
    public void onDestroy(Service service) {
        DolphinProxy.getInstance().destroyDolphin();
    }

    private void updateProgress(long total, long downloded) {
        int rate = 0;
        if (total > 0) {
            // The percentage is truncated after float division: total 1000 and downloaded 256 give
            // 25.
            rate = (int)(((float)downloded)/total*100);
        }

        int curPkgCount = mJob.getFileTasks().size();
        long perDownloadProgress = 0;
        if (curPkgCount > 0) {
            // The downloaded amount is split evenly by integer division, so 1001 over two packages
            // gives 500 each.
            perDownloadProgress = downloded / curPkgCount;
        }
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            /* download progress */
            pkg.progress = rate;
            pkg.downloadSize = perDownloadProgress;
            pkg.setStatus(PreDownloadPkg.DownloadStatus.PROGRESS);

            // Logs grow only once progress has risen at least 10 points since the last entry: with
            // last 20, progress 25 adds nothing and 31 appends "_31" and "_d".
            if (pkg.progress - pkg.lastReportedProgress >= 10) {
                pkg.lastReportedProgress = pkg.progress;
                pkg.stepLog.append("_").append(pkg.progress);
                pkg.errorLog.append("_").append("d");
            }
        }
    }

    /**
     * Uses the same rate and per-package split as updateProgress. Each package gets a start log
     * entry, START status and its own report carrying the full downloaded amount.
     */
    private void updateJobStart(long total, long downloded) {
        int curPkgCount = mJob.getFileTasks().size();
        int rate = 0;
        if (total > 0) {
            rate = (int)(((float)downloded)/total*100);
        }

        long perDownloadProgress = 0;
        if (curPkgCount > 0) {
            perDownloadProgress = downloded / curPkgCount;
        }
        if (mJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
            for (Map.Entry<String, PreDownloadPkg> entry : mJob.getFileTasks().entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
            /* download progress */
                pkg.stepLog.append("_").append(rate);
                pkg.errorLog.append("_").append("s");
                pkg.downloadSize = perDownloadProgress;
                pkg.setStatus(PreDownloadPkg.DownloadStatus.START);
                PreDownloadReport.reportDownloadProgress("0", pkg, "", 0, "1", "", "", downloded);
            }
        }
    }

    private void updatePause() {
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            // Only running packages are paused, so completed or failed ones keep their status,
            // while the job moves to DOWNLOAD_PAUSE regardless.
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.PROGRESS || pkg.getStatus() == PreDownloadPkg.DownloadStatus.START) {
                pkg.setStatus(PreDownloadPkg.DownloadStatus.PAUSE);
            }
        }
        mJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    private void updateSuccess() {
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            // Each package is forced to 100 percent and its full file size, whatever the last
            // progress was.
            pkg.progress = 100;
            pkg.downloadSize = pkg.getFileSize();
            pkg.stepLog.append("_").append(pkg.progress);
            pkg.errorLog.append("_").append("c");
            pkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            PreDownloadReport.reportDownloadProgress("0", pkg, "", 0, "1", "", "", mDownloadSize);
        }
        // The end reason depends only on whether the job had any package.
        if (mJob.hasFiles()) {
            mJob.setEndReason(EndReason.DOWNLOAD_COMPLETE);
        } else {
            mJob.setEndReason(EndReason.NO_TASKS);
        }
        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
    }

    private void updateFail(long errCode) {
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getFileTasks().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            pkg.setStatus(PreDownloadPkg.DownloadStatus.FAILED);
            pkg.stepLog.append("_").append(pkg.progress);
            pkg.errorLog.append("_").append("f");
            // Each failed package is reported with the error code and the bytes reached so far.
            PreDownloadReport.reportDownloadProgress("0", pkg, "", 0, "0", errCode + "", "", mDownloadSize);
        }
        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
        if (errCode == 154140722L) {
            mJob.setEndReason(EndReason.APK_TOO_OLD);
        } else {
            mJob.setEndReason(EndReason.DOWNLOAD_ERROR);
        }
    }

    private final Runnable mFetchRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mFetchRunner]");
            // With the service feature closed, the job ends with NO_ALLOW and the engine is never
            // started.
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mFetchRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }
            // callStart is left as it is, so a pure fetch makes onGetNewVersion return false
            // unless a start request is still pending.
            callFetch = true;
            mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            DolphinProxy.getInstance().startDolphin();
        }
    };

    private final Runnable mStartRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mStartRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }
            // The engine is stopped and then started again with callStart set, so the next
            // onGetNewVersion returns true and the download proceeds.
            DolphinProxy.getInstance().stopDolphin();
            callStart = true;
            if (mJob.getStatus() == PreDownloadJobStatus.JOB_CREATE) { /*call start to fetch immediately for not fetched yet*/
                mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            }
            DolphinProxy.getInstance().startDolphin();
        }
    };

    private final Runnable mPollRunner = new Runnable() {
        @Override
        public void run() {
            boolean keepPoll = DolphinProxy.getInstance().pollDolphin();
            if (keepPoll) {
                // The runnable reposts itself while the engine reports more work; once poll
                // returns false, including when the proxy failed to initialize, the loop stops
                // until startPollCallback runs again.
                mWorkScheduler.postDelayed(this, 150);
            }
        }
    };

    private final Runnable mStopRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStopRunner]");
            DolphinProxy.getInstance().stopDolphin();
            updatePause();
            notifyDownloadFollowStatus(mJob.getStatus(), mJob);
        }
    };

    @Override
    public long getDownloadSized() {
        // Bytes from the latest stage-95 progress report, or 0 right after a new-version report.
        return mDownloadSize;
    }

    private void startPollCallback() {
        // Only the first poll is queued here; later ones are scheduled by mPollRunner itself.
        mWorkScheduler.runOnThread(mPollRunner);
    }
}
