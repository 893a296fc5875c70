package com.belmeno.mgpa.downloader;

/**
 * A download request. fileName and folderPath may stay empty: the task then takes the url's last
 * path segment and the app's download folder.
 */
@NotProguard
public class DownloadInfo {
    public final String url;
    public final String fileName;
    public final String folderPath;
    public final long fileSize;
    public final String businessId;
    public final boolean mobileCanDownload;

    private DownloadInfo(Builder builder) {
        this.url = builder.url;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.fileSize = builder.fileSize;
        this.businessId = builder.businessId;
        this.mobileCanDownload = builder.mobileCanDownload;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url='" + url + "', fileName='" + fileName + "', folderPath='" + folderPath
                + "', fileSize=" + fileSize + ", businessId='" + businessId + "', mobileCanDownload=" + mobileCanDownload + '}';
    }

    @NotProguard
    public static final class Builder {
        private final String url;
        private String fileName = "";
        private String folderPath = "";
        private long fileSize;
        private String businessId = "";
        private boolean mobileCanDownload;

        public Builder(String url) {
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

        public Builder fileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder mobileCanDownload(boolean mobileCanDownload) {
            this.mobileCanDownload = mobileCanDownload;
            return this;
        }

        public DownloadInfo build() {
            return new DownloadInfo(this);
        }
    }
}
