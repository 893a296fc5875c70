/*
 * Turns a task whose subclass supplies doRealStart and doRealPause into an IDownloadRunner that a
 * scheduler can drive. The runner's start and pause record the pause reason and then call into the
 * subclass. setDownloadStatus reports pause, delete, failure and completion back through the
 * runner's callback. setCallback binds the task and destroy drops the callback and unbinds it, so
 * statuses set outside that window are stored but not reported.
 */
package com.belmeno.mgpa.downloader.extension;

import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.NotProguard;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.core.DownloadTask;
import com.belmeno.mgpa.downloader.core.IDownloadRunner;

/**
 * 自定义下载
 */
@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {

    private static final String TAG = "TKD_DOWN::CDownTask";

    private final IDownloadRunner mRunner = new RunnerImpl();

    protected void onBindToScheduler() {
    }

    protected void unBindToScheduler() {
    }

    public CustomizedDownloadTask(DownloadTask task) {
        super(task);
    }

    public abstract void doRealStart();

    public abstract void doRealPause(PauseReason reason);

    @Override
    public IDownloadRunner getDownloadRunner() {
        return mRunner;
    }

    @Override
    public void setDownloadStatus(DownloadStatus status) {
        super.setDownloadStatus(status);

        // mRunner is always a RunnerImpl, so this cast holds.
        IDownloadRunner.Callback callback = ((RunnerImpl) mRunner).getCallback();
        if (callback == null) {
            return;
        }

        // DELETE is reported as a pause carrying the current pause reason; any status other than
        // these four triggers no callback.
        if (status == DownloadStatus.PAUSE || status == DownloadStatus.DELETE) {
            callback.onRunnerPause(mRunner, this, getPauseReason());
        } else if (status == DownloadStatus.FAILED) {
            callback.onRunnerFailed(mRunner, this, getErrorDetail());
        } else if (status == DownloadStatus.COMPLETE) {
            callback.onRunnerOk(mRunner, this);
        }
    }

    private class RunnerImpl implements IDownloadRunner {

        private Callback callback;

        Callback getCallback() {
            return callback;
        }

        @Override
        public void destroy() {
            // Cleared before unbinding, so any status set afterwards reaches no callback.
            callback = null;
            unBindToScheduler();
        }

        @Override
        public DownloadTask getDownloadTask() {
            return CustomizedDownloadTask.this;
        }

        @Override
        public void pause(PauseReason reason) {
            // Set first, so getPauseReason already returns this reason while doRealPause runs and
            // in any PAUSE report that follows.
            setPauseReason(reason);
            doRealPause(reason);
        }

        @Override
        public void setCallback(Callback callbackToSet) {
            this.callback = callbackToSet;
            onBindToScheduler();
        }

        @Override
        public void start() {
            setPauseReason(PauseReason.NONE);
            doRealStart();
        }
    }
}
