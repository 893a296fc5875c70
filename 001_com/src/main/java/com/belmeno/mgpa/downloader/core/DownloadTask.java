package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DetectResult;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadPriority;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadType;
import com.belmeno.mgpa.downloader.NotProguard;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.db.DownloadDao;

import java.io.File;

/**
 * One download and its state. While it downloads, the bytes go to fileName + ".tkddtmp" in the
 * folder; the finished file is renamed to fileName.
 */
@NotProguard
public class DownloadTask {
    public static final String TEMP_SUFFIX = ".tkddtmp";

    private final int taskId;
    private final String url;
    private final String fileName;
    private final String folderPath;
    private final String businessId;
    private final DownloadType type;
    private final DownloadPriority priority;
    private final NetworkPolicy networkPolicy;
    private final long createTime;
    private final DownloadDao dao;

    private volatile long fileSize;
    private volatile long downloadedSize;
    private volatile long speed;
    private volatile DownloadStatus downloadStatus;
    private volatile PauseReason pauseReason;
    private volatile DownloadErrorDetail errorDetail;
    private volatile DetectResult detectResult;

    private DownloadTask(Builder builder) {
        this.taskId = builder.taskId;
        this.url = builder.url;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.businessId = builder.businessId;
        this.type = builder.type;
        this.priority = builder.priority;
        this.networkPolicy = builder.networkPolicy;
        this.createTime = builder.createTime;
        this.dao = builder.dao;
        this.fileSize = builder.fileSize;
        this.downloadedSize = builder.downloadedSize;
        this.downloadStatus = builder.downloadStatus;
        this.pauseReason = builder.pauseReason;
        this.errorDetail = builder.errorDetail;
        this.detectResult = builder.detectResult;
    }

    /**
     * A copy sharing the same record (used by task extensions that wrap a task).
     */
    public DownloadTask(DownloadTask task) {
        this.taskId = task.taskId;
        this.url = task.url;
        this.fileName = task.fileName;
        this.folderPath = task.folderPath;
        this.businessId = task.businessId;
        this.type = task.type;
        this.priority = task.priority;
        this.networkPolicy = task.networkPolicy;
        this.createTime = task.createTime;
        this.dao = task.dao;
        this.fileSize = task.fileSize;
        this.downloadedSize = task.downloadedSize;
        this.speed = task.speed;
        this.downloadStatus = task.downloadStatus;
        this.pauseReason = task.pauseReason;
        this.errorDetail = task.errorDetail;
        this.detectResult = task.detectResult;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getBusinessId() {
        return businessId;
    }

    public DownloadType getType() {
        return type;
    }

    public DownloadPriority getPriority() {
        return priority;
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * 0-100; 0 while the size is unknown.
     */
    public int getProgress() {
        long size = fileSize;
        if (size <= 0) {
            return downloadStatus == DownloadStatus.COMPLETE ? 100 : 0;
        }
        return (int) Math.min(100L, downloadedSize * 100L / size);
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus status) {
        this.downloadStatus = status;
        save();
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(PauseReason pauseReason) {
        this.pauseReason = pauseReason;
    }

    public DownloadErrorDetail getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(DownloadErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(DetectResult detectResult) {
        this.detectResult = detectResult;
    }

    /**
     * Tasks built here have no runner of their own; the scheduler makes a TaskRunner for them.
     */
    public IDownloadRunner getDownloadRunner() {
        return null;
    }

    public String getReferer() {
        return null;
    }

    public String getCookie() {
        return null;
    }

    public boolean isPostMethod() {
        return false;
    }

    public String getPostData() {
        return null;
    }

    /**
     * 1 only for tasks that must send their own Host header (none built here).
     */
    public int getStage() {
        return 0;
    }

    public String getHost() {
        return null;
    }

    public File getFile() {
        return new File(folderPath, fileName);
    }

    public File getTempFile() {
        return new File(folderPath, fileName + TEMP_SUFFIX);
    }

    public boolean isDownloadFileExisted() {
        return getFile().isFile();
    }

    /**
     * Back to nothing downloaded; the size is found again by the next detect request.
     */
    public void resetTask() {
        downloadedSize = 0;
        speed = 0;
        errorDetail = null;
        detectResult = DetectResult.NONE;
        save();
    }

    public void removeTaskFile() {
        getTempFile().delete();
        getFile().delete();
    }

    /**
     * Writes the task's state to its record (no-op for a record already removed).
     */
    public void save() {
        if (dao != null) {
            dao.saveTask(this);
        }
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + taskId + ", url='" + url + "', file='" + fileName + "', status=" + downloadStatus
                + ", pauseReason=" + pauseReason + ", " + downloadedSize + "/" + fileSize + '}';
    }

    @NotProguard
    public static final class Builder {
        private final int taskId;
        private final String url;
        private String fileName;
        private String folderPath;
        private String businessId = "";
        private DownloadType type = DownloadType.NORMAL;
        private DownloadPriority priority = DownloadPriority.NORMAL;
        private NetworkPolicy networkPolicy = NetworkPolicy.WIFI;
        private long createTime = System.currentTimeMillis();
        private DownloadDao dao;
        private long fileSize;
        private long downloadedSize;
        private DownloadStatus downloadStatus = DownloadStatus.CREATE;
        private PauseReason pauseReason = PauseReason.NONE;
        private DownloadErrorDetail errorDetail;
        private DetectResult detectResult = DetectResult.NONE;

        public Builder(int taskId, String url) {
            this.taskId = taskId;
            this.url = url;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder folderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder type(DownloadType type) {
            this.type = type;
            return this;
        }

        public Builder priority(DownloadPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder networkPolicy(NetworkPolicy networkPolicy) {
            this.networkPolicy = networkPolicy;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder dao(DownloadDao dao) {
            this.dao = dao;
            return this;
        }

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder downloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
            return this;
        }

        public Builder downloadStatus(DownloadStatus downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public Builder pauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public Builder errorDetail(DownloadErrorDetail errorDetail) {
            this.errorDetail = errorDetail;
            return this;
        }

        public Builder detectResult(DetectResult detectResult) {
            this.detectResult = detectResult;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
