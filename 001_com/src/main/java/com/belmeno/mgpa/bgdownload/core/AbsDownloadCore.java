/*
 * Keeps one pre-download job, a worker scheduler given at construction and a list of status
 * listeners for a concrete downloader. Subclasses report job changes through
 * notifyDownloadFollowStatus, and each listener gets its own snapshot built by
 * PreDownloadJobInfo.convertFrom.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsDownloadCore implements PreDownloadController {

    public static final String TAG = "MGPA-AbsDownloadCore";

    /**
     * The copy-on-write list lets listeners register or unregister while a notify loop iterates.
     * Registration skips null and anything already equal to a stored listener.
     */
    protected final CopyOnWriteArrayList<IPreDownloadJobListener> mDownloadStatusListeners = new CopyOnWriteArrayList<>();

    protected PreDownloadJob mJob = new PreDownloadJob();

    protected PreDownloadThread mWorkScheduler;

    public abstract boolean isValid();

    public abstract DownloaderLibType getType();

    public PreDownloadJobInfo getJobInfo() {
        return PreDownloadJobInfo.convertFrom(mJob);
    }

    public AbsDownloadCore(PreDownloadThread workScheduler) {
        this.mWorkScheduler = workScheduler;
    }

    /**
     * A null job sends nothing. Each listener's exception is caught and printed, so one failing
     * listener does not stop the rest.
     */
    protected void notifyDownloadFollowStatus(final PreDownloadJobStatus status, PreDownloadJob job) {
        if (job == null) {
            return;
        }
        try {
            for (IPreDownloadJobListener listener : mDownloadStatusListeners) {
                try {
                    listener.onPreDownloadJobStatusChange(status, PreDownloadJobInfo.convertFrom(job));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerDownloadFollowStatusListener(IPreDownloadJobListener listener) {
        if (listener == null) return;
        if (!mDownloadStatusListeners.contains(listener)) {
            mDownloadStatusListeners.add(listener);
        }
    }

    public void unregisterDownloadFollowStatusListener(IPreDownloadJobListener listener) {
        mDownloadStatusListeners.remove(listener);
    }

}
