/*
 * An immutable value object holding a status plus, at most, one of an error detail or a pause
 * reason. Each constructor leaves the unused fields null.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;

class DownloadState {
    public final DownloadStatus status;
    public final DownloadErrorDetail errorDetail;
    public final PauseReason pauseReason;

    /**
     * The pause reason stays null when an error detail is supplied.
     */
    public DownloadState(DownloadStatus status, DownloadErrorDetail errorDetail) {
        this.status = status;
        this.errorDetail = errorDetail;
        this.pauseReason = null;
    }

    /**
     * The plain status form, with both error detail and pause reason null.
     */
    public DownloadState(DownloadStatus status) {
        this.status = status;
        this.errorDetail = null;
        this.pauseReason = null;
    }

    /**
     * The error detail is null here, so callers read the reason from pauseReason only.
     */
    public DownloadState(DownloadStatus status, PauseReason pauseReason) {
        this.status = status;
        this.errorDetail = null;
        this.pauseReason = pauseReason;
    }

    @Override
    public String toString() {
        return "status=" + status + ", error=" + errorDetail + ", cancelReason=" + pauseReason;
    }
}
