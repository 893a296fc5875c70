/*
 * Tracks one background download job: its packages, job status, end reason, sizes and retry
 * settings. Each package is indexed twice, by URL in fileTasks and by file name in pkgsByFileName,
 * and addPkg and removePkg keep both maps and totalSize in step. The two static parsers build a
 * job from JSON, merge the cloud speed limit with the local one into the shared config, then add
 * every listed package. tryUpdateJobStatus takes one package's new status and works out the job
 * status from all packages, returning whether it changed. Progress, counts and JSON snapshots all
 * walk fileTasks, where a failed package counts as 100 percent.
 */
package com.belmeno.mgpa.bgdownload.core;

import static com.belmeno.mgpa.bgdownload.PreDownloadJobStatus.DOWNLOAD_PAUSE;
import static com.belmeno.mgpa.bgdownload.PreDownloadJobStatus.DOWNLOAD_PROGRESS;
import static com.belmeno.mgpa.bgdownload.PreDownloadJobStatus.DOWNLOAD_START;
import static com.belmeno.mgpa.bgdownload.PreDownloadJobStatus.FOLLOW_END;
import static com.belmeno.mgpa.bgdownload.PreDownloadJobStatus.INFO_FETCH_END;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg.DownloadStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadJob {

    /**
     * Keyed by download URL. Every aggregate (progress, counts, status derivation, JSON output)
     * iterates this map, so its contents define what the job consists of.
     */
    private final HashMap<String, PreDownloadPkg> fileTasks;
    /**
     * The same package objects keyed by file name. removePkg starts from this map and uses the
     * package's URL to drop the matching fileTasks entry.
     */
    private final HashMap<String, PreDownloadPkg> pkgsByFileName;
    private EndReason endReason;
    private String errorDetail;
    private PreDownloadJobStatus status;
    /**
     * Running sum of getFileSize over added packages, lowered by removePkg. reset zeroes it and
     * setTotalSize overwrites it.
     */
    private long totalSize;
    private int retryInterval;
    private boolean allowDownload;
    /**
     * Only set through setAbsTotalSize. toJsonWithNeedFlag emits it only when the KOG downloader
     * is chosen, separately from the file-size sum it computes itself.
     */
    private long absTotalSize;
    /**
     * 1 for jobs from parseDownloadJob, 2 for jobs from parsePreloadJob. toJsonWithNeedFlag writes
     * the jobType key only for 2.
     */
    public int jobType;

    public PreDownloadJob() {
        this.jobType = 1;
        this.fileTasks = new HashMap<>(8);
        this.pkgsByFileName = new HashMap<>(8);
        // Puts status at JOB_CREATE and end reason at NONE. allowDownload, retryInterval and
        // absTotalSize keep their Java defaults of false and zero.
        this.reset();
    }

    public static PreDownloadJob parseDownloadJob(JSONObject jsonObject) throws JSONException {
        PreDownloadJob job = new PreDownloadJob();
        // optBoolean without a default yields false when isDownload is absent, so a download job
        // stays disallowed unless the JSON enables it. parsePreloadJob defaults the same key to
        // true.
        job.setAllowDownload(jsonObject.optBoolean("isDownload"));
        job.jobType = 1;
        long cloudSpeedLimit = jsonObject.optLong("maxSpeed", 0);
        long localSpeedLimit = BgPreDownloadManager.mConfig.getLocalLimitedSpeed();
        long mixSpeedLimit = 0;
        // When both limits are nonzero the smaller wins; when either is zero the other is taken.
        // Example: cloud 500 and local 200 give 200, cloud 0 and local 200 give 200, and both 0
        // give 0.
        if (cloudSpeedLimit != 0 && localSpeedLimit != 0) {
            mixSpeedLimit = Math.min(cloudSpeedLimit, localSpeedLimit);
        } else {
            mixSpeedLimit = Math.max(cloudSpeedLimit, localSpeedLimit);
        }
        // Only a negative merged value reaches here, for example cloud -5 with local 200 giving
        // min -5, which is then replaced by 100.
        if (mixSpeedLimit < 0) {
            mixSpeedLimit = 100;
        }
        // The merged limit is written to the shared config for the downloader; the next parse
        // merges with the local limit again.
        BgPreDownloadManager.mConfig.setLimitedSpeed(mixSpeedLimit);

        job.setRetryInterval(jsonObject.optInt("retryIntervalTime", 0));

        // getJSONArray throws JSONException when pkgList is missing, and the cast below throws
        // ClassCastException for a non-object element. Either way the speed limit has already been
        // written to the shared config.
        JSONArray pkgList = jsonObject.getJSONArray("pkgList");
        for (int i = 0; i < pkgList.length(); i++) {
            JSONObject pkgJsonObj = (JSONObject) pkgList.get(i);
            PreDownloadPkg pkg = PreDownloadPkg.fromJson(pkgJsonObj);
            job.addPkg(pkg);
        }

        return job;
    }

    /**
     * Same flow as parseDownloadJob except jobType is 2 and isDownload defaults to true when
     * absent.
     */
    public static PreDownloadJob parsePreloadJob(JSONObject jsonObject) throws JSONException {
        PreDownloadJob job = new PreDownloadJob();
        job.jobType = 2;
        job.setAllowDownload(jsonObject.optBoolean("isDownload", true));
        long cloudSpeedLimit = jsonObject.optLong("maxSpeed", 0);
        long localSpeedLimit = BgPreDownloadManager.mConfig.getLocalLimitedSpeed();
        long mixSpeedLimit = 0;
        if (cloudSpeedLimit != 0 && localSpeedLimit != 0) {
            mixSpeedLimit = Math.min(cloudSpeedLimit, localSpeedLimit);
        } else {
            mixSpeedLimit = Math.max(cloudSpeedLimit, localSpeedLimit);
        }
        if (mixSpeedLimit < 0) {
            mixSpeedLimit = 100;
        }
        BgPreDownloadManager.mConfig.setLimitedSpeed(mixSpeedLimit);
        job.setRetryInterval(jsonObject.optInt("retryIntervalTime", 0));

        JSONArray pkgList = jsonObject.getJSONArray("pkgList");
        for (int i = 0; i < pkgList.length(); i++) {
            JSONObject pkgJsonObj = (JSONObject) pkgList.get(i);
            PreDownloadPkg pkg = PreDownloadPkg.fromJson(pkgJsonObj);
            job.addPkg(pkg);
        }
        return job;
    }

    /**
     * An unknown file name changes nothing. Otherwise the package leaves both maps and its file
     * size is subtracted from totalSize.
     */
    public void removePkg(String fileName) {
        PreDownloadPkg pkg = (PreDownloadPkg) this.pkgsByFileName.remove(fileName);
        if (pkg != null) {
            String key = pkg.getDownloadInfo().url;
            this.fileTasks.remove(key);
            this.totalSize = this.totalSize - pkg.getFileSize();
        }
    }

    public EndReason getEndReason() {
        return this.endReason;
    }

    public HashMap<String, PreDownloadPkg> getFileTasks() {
        return this.fileTasks;
    }

    /**
     * Returns the first non-empty predownloadJobId in HashMap iteration order, which is not
     * insertion order. If packages carry different ids, which one comes back is not fixed. Returns
     * "" when none has an id.
     */
    public String getFirstNonEmptyId() {
        Iterator iterator = this.fileTasks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            PreDownloadPkg pkg = (PreDownloadPkg) entry.getValue();
            if (pkg.predownloadJobId != null && !pkg.predownloadJobId.isEmpty()) {
                return pkg.predownloadJobId;
            }
        }

        return "";
    }

    /**
     * Maps the job to a numeric code: 1 when paused, 2 when ended with DOWNLOAD_COMPLETE, 3 when
     * ended for any other reason, and 0 for a null status and every other status.
     */
    public int getStatusCode() {
        if (this.status == null) {
            return 0;
        } else {
            switch (this.status) {
                case DOWNLOAD_PAUSE:
                    return 1;
                case FOLLOW_END:
                    if (this.endReason == EndReason.DOWNLOAD_COMPLETE) {
                        return 2;
                    }

                    return 3;
                default:
                    return 0;
            }
        }
    }

    public PreDownloadJobStatus getStatus() {
        return this.status;
    }

    public int getCompletedCount() {
        int count = 0;
        Iterator iterator = this.fileTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            PreDownloadPkg pkg = (PreDownloadPkg) entry.getValue();
            if (pkg.getStatus() == PreDownloadPkg.DownloadStatus.COMPLETE) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Integer average over packages in which a FAILED package contributes 100 whatever its
     * progress field. Example: packages at 50, FAILED and 100 give (50+100+100)/3 = 83. Returns -1
     * for an empty job, which also avoids dividing by zero.
     */
    public int getTotalProgress() {
        if (!this.hasFiles()) {
            return -1;
        }
        int fileCount = this.fileTasks.size();

        int total = 0;

        PreDownloadPkg pkg;
        Iterator iterator = this.fileTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            pkg = (PreDownloadPkg) entry.getValue();
            if (pkg.getStatus().equals(PreDownloadPkg.DownloadStatus.FAILED)) {
                total += 100;
            } else {
                total += pkg.progress;
            }
        }

        int progress = total / fileCount;
        LogUtil.i("MGPA-PreDownloadJobInfo", "getTotalProgress: " + progress);
        return progress;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    /**
     * True while any package is neither COMPLETE nor FAILED. An empty job gives false.
     */
    public boolean hasUnfinished() {
        Iterator iterator = this.fileTasks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            DownloadStatus status = ((PreDownloadPkg) entry.getValue()).getStatus();
            if (status != DownloadStatus.COMPLETE && status != DownloadStatus.FAILED) {
                return true;
            }
        }

        return false;
    }

    public boolean isAllowDownload() {
        return this.allowDownload;
    }

    public boolean hasFiles() {
        return this.fileTasks.size() > 0;
    }

    /**
     * Repeats the getTotalProgress averaging inline, with -1 for no files. totalSize comes from
     * the tracked field, not a fresh sum. On JSONException a fixed fallback string with a
     * different shape is returned.
     */
    public String toJsonString() {
        try {
            JSONObject data = new JSONObject();
            JSONObject preDownloadInfo = new JSONObject();
            preDownloadInfo.put("totalSize", this.totalSize);
            int fileCount = this.fileTasks.size();

            JSONArray fileArray = new JSONArray();
            int total = 0;
            Iterator iterator = this.fileTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                PreDownloadPkg pkg = (PreDownloadPkg) entry.getValue();
                fileArray.put(pkg.toJson());
                if (pkg.getStatus().equals(PreDownloadPkg.DownloadStatus.FAILED)) {
                    total += 100;
                } else {
                    total += pkg.progress;
                }
            }
            int progress = fileCount == 0 ? -1 : total / fileCount;
            preDownloadInfo.put("progress", progress);
            preDownloadInfo.put("fileList", fileArray);

            data.put("BgPreDownload", preDownloadInfo);

            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{\"progress\":0,\"status\":-1,\"msg\":\"TGPA BgPreDownload error\"}";
        }

    }

    /**
     * Clears both maps together so the URL and file-name indexes cannot diverge. allowDownload,
     * retryInterval, jobType and absTotalSize are left as they are.
     */
    public void reset() {
        this.fileTasks.clear();
        this.pkgsByFileName.clear();
        this.endReason = EndReason.NONE;
        this.errorDetail = "";
        this.status = PreDownloadJobStatus.JOB_CREATE;
        this.totalSize = 0L;
    }

    public String toString() {
        return "PreDownloadJob{fileTasks=" + this.fileTasks + ", endReason=" + this.endReason + ", errorDetail='" + this.errorDetail + '\'' + ", status=" + this.status + ", totalSize=" + this.totalSize + ", isAllowDownload=" + this.allowDownload + '}';
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * needBgPreDownload is 1 when at least one package is neither FAILED nor COMPLETE and has a
     * nonzero file size. The totalSize written here is a fresh sum of file sizes over fileTasks
     * rather than the totalSize field. On JSONException a plain marker string is returned instead
     * of JSON.
     */
    public String toJsonWithNeedFlag() {
        try {

            JSONObject jsonObject = new JSONObject();
            JSONArray fileArray = new JSONArray();
            long absTotalSize = 0;
            boolean needPreDownload = false;
            Iterator iterator = this.fileTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                PreDownloadPkg pkg = (PreDownloadPkg) entry.getValue();
                if (pkg.getStatus() != PreDownloadPkg.DownloadStatus.FAILED && pkg.getStatus() != PreDownloadPkg.DownloadStatus.COMPLETE
                && pkg.getFileSize() != 0) {
                    needPreDownload = true;
                }
                absTotalSize += pkg.getFileSize();
                fileArray.put(pkg.toJson());
            }
            jsonObject.put("needBgPreDownload", needPreDownload ? 1 : 0);
            jsonObject.put("totalSize", absTotalSize);
            jsonObject.put("fileList", fileArray);
            if (this.jobType == 2) {
                jsonObject.put("jobType", this.jobType);
            }
            if (BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.KOG) {
                jsonObject.put("absTotalSize", this.absTotalSize);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "init_BgPreDownloadInfo";
        }
    }

    /**
     * Sums each package's downloadSize field rather than getFileSize, so the result generally
     * differs from totalSize.
     */
    public long computeTotalSize() {
        long totalSize = 0L;
        Iterator iterator = this.fileTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            totalSize += ((PreDownloadPkg) entry.getValue()).downloadSize;
        }

        return totalSize;
    }

    public void setEndReason(EndReason endReason) {
        this.endReason = endReason;
    }

    public int getRetryInterval() {
        return this.retryInterval;
    }

    public void setStatus(PreDownloadJobStatus status) {
        this.status = status;
    }

    public PreDownloadPkg getPkgByUrl(String url) {
        return (PreDownloadPkg) this.fileTasks.get(url);
    }

    public void setAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public PreDownloadPkg getPkgByFileName(String fileName) {
        return (PreDownloadPkg) this.pkgsByFileName.get(fileName);
    }

    /**
     * A URL or file name that is already present overwrites that map's entry, while totalSize
     * still grows by the new package's size.
     */
    public void addPkg(PreDownloadPkg pkg) {
        this.totalSize += pkg.getFileSize();
        this.fileTasks.put(pkg.getDownloadInfo().url, pkg);
        this.pkgsByFileName.put(pkg.getDownloadInfo().fileName, pkg);
    }

    public void setAbsTotalSize(long size) {
        this.absTotalSize = size;
    }

    public long getAbsTotalSize() {
        return this.absTotalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * True once the job has reached DOWNLOAD_START (or any later status).
     */
    public boolean isStarted() {
        // Depends on the declaration order of PreDownloadJobStatus, so reordering the enum changes
        // the result. A null status gives false.
        return this.status != null && this.status.ordinal() >= DOWNLOAD_START.ordinal();
    }

    /**
     * The job is being torn down: it ends here, keeping its end reason.
     */
    public void onDestroy() {
        // endReason is untouched, so getStatusCode reports 2 afterwards only if the reason was
        // already DOWNLOAD_COMPLETE.
        this.status = FOLLOW_END;
    }

    /**
     * newStatus starts as the current status, and the method returns true only if it ends up
     * different. endReason can still change when false is returned. For example, PROGRESS while
     * already in DOWNLOAD_PROGRESS resets endReason to NONE and returns false.
     */
    public boolean tryUpdateJobStatus(DownloadStatus pkgStatus) {
        LogUtil.debug("[tryUpdateJobStatus]: current: %s new: %s", this.status, pkgStatus);
        PreDownloadJobStatus newStatus = status;
        switch (pkgStatus) {
            // The job ends only once every package is COMPLETE or FAILED; the reason is
            // DOWNLOAD_ERROR if any failed. Example: one COMPLETE and one FAILED give FOLLOW_END
            // with DOWNLOAD_ERROR, while any package still in progress leaves the status
            // unchanged. An empty map counts as all settled.
            case COMPLETE: {
                boolean has = false;
                boolean all = true;
                Iterator iterator = fileTasks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PreDownloadPkg> entry = (Map.Entry) iterator.next();
                    DownloadStatus pkgStatus1 = ((PreDownloadPkg) entry.getValue()).getStatus();
                    if (pkgStatus1 == DownloadStatus.FAILED) {
                        has = true;
                    }
                    if (pkgStatus1 != DownloadStatus.COMPLETE && pkgStatus1 != DownloadStatus.FAILED) {
                        all = false;
                    }
                }

                if (all) {
                    endReason = !has ? EndReason.DOWNLOAD_COMPLETE : EndReason.DOWNLOAD_ERROR;
                    newStatus = FOLLOW_END;
                }
                break;
            }
            // Only the statuses held in the map are inspected, not the reported one. Once all are
            // settled the reason is DOWNLOAD_ERROR even if every package is COMPLETE.
            case FAILED: {
                boolean all = true;
                Iterator iterator = fileTasks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PreDownloadPkg> entry = (Map.Entry) iterator.next();
                    DownloadStatus pkgStatus1 = ((PreDownloadPkg) entry.getValue()).getStatus();
                    if (pkgStatus1 != DownloadStatus.COMPLETE && pkgStatus1 != DownloadStatus.FAILED) {
                        all = false;
                    }
                }

                if (all) {
                    endReason = EndReason.DOWNLOAD_ERROR;
                    newStatus = FOLLOW_END;

                }
                break;
            }
            case START: {
                // START moves the job only out of INFO_FETCH_END or DOWNLOAD_PAUSE. From
                // JOB_CREATE or FOLLOW_END, for example, nothing changes.
                if (status == INFO_FETCH_END || status == DOWNLOAD_PAUSE) {
                    newStatus = DOWNLOAD_START;

                }
                break;
            }
            case PROGRESS: {
                // A first PROGRESS after fetch or pause yields DOWNLOAD_START, and the next one
                // yields DOWNLOAD_PROGRESS. From any other status, FOLLOW_END included, it goes
                // straight to DOWNLOAD_PROGRESS and clears the end reason.
                if (status == INFO_FETCH_END || status == DOWNLOAD_PAUSE) {
                    newStatus = DOWNLOAD_START;
                } else {
                    newStatus = DOWNLOAD_PROGRESS;
                }
                endReason = EndReason.NONE;

                break;
            }
            case PAUSE:
                for (Map.Entry<String, PreDownloadPkg> entry : (Set<Map.Entry<String, PreDownloadPkg>>) fileTasks.entrySet()) {
                    // 只要有一个文件处于 PROGRESS 状态，任务状态就不变
                    if (entry.getValue().getStatus() == DownloadStatus.PROGRESS) {
                        return false;
                    }
                }

                // Reached only when no package is in PROGRESS. Execution then falls through into
                // default, which just breaks.
                endReason = EndReason.NONE;
                newStatus = DOWNLOAD_PAUSE;
            default:
                break;
        }
        // Reporting no change lets repeated reports of the same status return false.
        if (newStatus == status) {
            return false;
        }
        status = newStatus;
        return true;
    }
}
