package com.belmeno.mgpa.downloader;

@NotProguard
public class DownloadErrorDetail {
    public final int errCode;
    public final String errMsg;

    public DownloadErrorDetail(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "DownloadErrorDetail{errCode=" + errCode + ", errMsg='" + errMsg + "'}";
    }
}
