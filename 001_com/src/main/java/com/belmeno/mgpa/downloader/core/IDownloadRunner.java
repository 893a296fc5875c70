/*
 * The contract for running a single download task. A caller sets a Callback, calls start, and may
 * later pause with a reason or destroy the runner. The runner reports completion, failure with an
 * error detail, or a pause through the Callback, passing itself and its task.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.NotProguard;
import com.belmeno.mgpa.downloader.PauseReason;

@NotProguard
public interface IDownloadRunner {

    void setCallback(Callback callback);

    DownloadTask getDownloadTask();

    void start();

    void pause(PauseReason pauseReason);

    void destroy();

    @NotProguard
    interface Callback {
        void onRunnerOk(IDownloadRunner runner, DownloadTask task);

        void onRunnerFailed(IDownloadRunner runner, DownloadTask task, DownloadErrorDetail detail);

        void onRunnerPause(IDownloadRunner runner, DownloadTask task, PauseReason reason);
    }

}
