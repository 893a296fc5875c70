/*
 * Represents one file of a pre-download job. It wraps a DownloadInfo for the downloader and
 * carries mutable progress, retry and error fields that other code updates while the file
 * downloads. Instances come from the constructor or from fromJson, which reads one package entry.
 * Every package starts in CREATED with empty step and error logs, and setStatus moves it between
 * states. toJson writes a different set of keys from those fromJson reads, so its output cannot be
 * parsed back by fromJson.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.downloader.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadPkg {

    public String fileId;

    public String predownloadJobId;

    private final String md5;

    private final DownloadInfo downloadInfo;

    private DownloadStatus status;

    public int retryCount;

    public long downloadSize;

    public int progress;

    public int lastReportedProgress;

    public String errorCode;

    public StringBuilder stepLog;

    public StringBuilder errorLog;

    public String errorMessage;

    public String folderPath;

    /**
     * Reads the static BgPreDownloadManager.mConfig, so that config must be set before any package
     * is constructed.
     */
    public PreDownloadPkg(String fileName, String md5, String url, long fileSize,
            final String folderPath, final boolean mobileCanDownload) {


        // Files are always stored under the configured download path; folderPath is kept separately.
        downloadInfo = new DownloadInfo.Builder(url)
                .fileSize(fileSize)
                .fileName(fileName)
                .mobileCanDownload(mobileCanDownload)
                .businessId("mgpa-pre")
                .folderPath(BgPreDownloadManager.mConfig.getDownloadPath())
                .build();

        this.md5 = md5;

        this.folderPath = folderPath;

        status = DownloadStatus.CREATED;

        stepLog = new StringBuilder();
        errorLog = new StringBuilder();
    }

    /**
     * pkg, md5, url and size are required, and a missing one throws JSONException. path,
     * predownload_job_id and file_id fall back to the empty string.
     */
    public static PreDownloadPkg fromJson(JSONObject json) throws JSONException {

        String fileName = json.getString("pkg");
        String md5 = json.getString("md5");
        String downloadUrl = json.getString("url");
        long fileSize = json.getLong("size");
        String folderPath = json.optString("path", "");
        String predownloadJobId = json.optString("predownload_job_id", "");
        String fileId = json.optString("file_id", "");

        // mobileCanDownload is always true here, whatever the config's canMobileNet says.
        final PreDownloadPkg preDownloadPkg = new PreDownloadPkg(fileName, md5, downloadUrl, fileSize, folderPath, true);
        preDownloadPkg.predownloadJobId = predownloadJobId;
        preDownloadPkg.fileId = fileId;
        return preDownloadPkg;
    }

    public String getFileName() {
        return downloadInfo.fileName;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Writes fileSize, progress, downloadStatus, md5, fileName and folderPath, where folderPath
     * comes from DownloadInfo and is therefore the configured download path. A JSONException is
     * only printed, so a partly filled object can be returned.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("fileSize",downloadInfo.fileSize);
            json.put("progress",progress);
            json.put("downloadStatus",status);
            json.put("md5",md5);
            json.put("fileName",downloadInfo.fileName);
            json.put("folderPath",downloadInfo.folderPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
    public String getMd5() {
        return md5;
    }

    public long getFileSize() {
        return downloadInfo.fileSize;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }


    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Each state has an integer code: FAILED is -1, and the rest count up from CREATED at 0 to
     * COMPLETE at 4.
     */
    public enum DownloadStatus {
        FAILED(-1),
        CREATED(0),
        START(1),
        PROGRESS(2),
        PAUSE(3),
        COMPLETE(4);

        private int status;

        DownloadStatus(int status) {
            this.status = status;
        }
    }
}
