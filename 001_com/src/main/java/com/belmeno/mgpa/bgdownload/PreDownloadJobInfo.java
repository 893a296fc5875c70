/*
 * Builds a flat snapshot of a pre-download job for callers outside the core package. convertFrom
 * reads the job's file tasks, end reason, status, retry interval and JSON summary, and converts
 * each package into a PreDownloadPkgInfo with plain public fields. Callers read the snapshot
 * directly instead of going through the job's getters.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Keep
public class PreDownloadJobInfo {
    @Keep
    public static class PreDownloadPkgInfo {
        public String fileName;
        public long fileSize;
        public String md5;
        public long downloadSize;
        public int progress;
        public String folderPath;
        public PreDownloadPkg.DownloadStatus status;
        public String errorCode;

        public PreDownloadPkgInfo(String fileName, long fileSize, String md5, long downloadSize, int progress, String folderPath, PreDownloadPkg.DownloadStatus status, String errorCode) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.md5 = md5;
            this.downloadSize = downloadSize;
            this.progress = progress;
            this.folderPath = folderPath;
            this.status = status;
            this.errorCode = errorCode;
        }

        /**
         * folderPath is read from the package's DownloadInfo, not from the package's own
         * folderPath field. The package constructor builds that DownloadInfo with the configured
         * download path, so this field holds that directory.
         */
        public static PreDownloadPkgInfo convertFrom(PreDownloadPkg object) {
            return new PreDownloadPkgInfo(
                    object.getDownloadInfo().fileName,
                    object.getFileSize(),
                    object.getMd5(),
                    object.downloadSize,
                    object.progress,
                    object.getDownloadInfo().folderPath,
                    object.getStatus(),
                    object.errorCode
            );
        }
    }


    public List<PreDownloadPkgInfo> fileTasks;

    public EndReason endReason;

    public PreDownloadJobStatus status;

    public int retryDelaySeconds;

    public String jobSummary;

    /**
     * Private, so convertFrom is the only way to obtain an instance.
     */
    private PreDownloadJobInfo(List<PreDownloadPkgInfo> fileTasks, EndReason endReason, PreDownloadJobStatus status, int retryDelaySeconds, String jobSummary) {
        this.fileTasks = fileTasks;
        this.endReason = endReason;
        this.status = status;
        this.retryDelaySeconds = retryDelaySeconds;
        this.jobSummary = jobSummary;
    }

    public static PreDownloadJobInfo convertFrom(PreDownloadJob job) {
        // The list keeps the iteration order of these values, and a job with no file tasks gives
        // an empty list.
        Collection<PreDownloadPkg> pkgs = job.getFileTasks().values();
        List<PreDownloadPkgInfo> tasks = new ArrayList<>(pkgs.size());
        for (PreDownloadPkg pkg : pkgs) {
            tasks.add(PreDownloadPkgInfo.convertFrom(pkg));
        }
        // The retry interval is copied as-is into retryDelaySeconds, with no unit conversion here.
        return new PreDownloadJobInfo(
                tasks,
                job.getEndReason(),
                job.getStatus(),
                job.getRetryInterval(),
                job.toJsonWithNeedFlag()
        );
    }
}
