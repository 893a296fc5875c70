package com.belmeno.mgpa.downloader.core;

import android.os.SystemClock;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.DownloadRange;
import com.belmeno.mgpa.bgdownload.core.FileSink;
import com.belmeno.mgpa.bgdownload.core.HttpUtils;
import com.belmeno.mgpa.bgdownload.core.PreDownloadEnvironment;
import com.belmeno.mgpa.bgdownload.core.RandomAccessFileSink;
import com.belmeno.mgpa.bgdownload.core.RangeSplitter;
import com.belmeno.mgpa.downloader.DetectResult;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.db.DownloadTaskDao;
import com.belmeno.mgpa.downloader.network.IDownloadConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one task: a detect request finds the size and whether ranges work, RangeSplitter cuts the
 * file into slices (one when the settings ask for a single slice or the server cannot resume), and
 * one DownloadWorker per slice writes into the task's temp file. Saved slices let a later run go
 * on where this one stopped.
 */
class TaskRunner implements IDownloadRunner, Worker2.SliceSplitter, Worker2.WorkerResultListener,
        Worker2.WorkerProgressListener {
    private static final String TAG = "TKD_DOWN::TaskRunner";
    private static final long NOTIFY_INTERVAL = 500L;

    private final DownloadTask task;
    private final PreDownloadEnvironment config;
    private final DownloadTaskDao taskStore;
    private final TaskObserver observer;
    private final FileSink sink = new RandomAccessFileSink();
    private final Map<Integer, Worker2> workers = new LinkedHashMap<>();
    private List<DownloadRange> slices;
    private Callback callback;
    private boolean ended;
    private boolean pausing;
    private PauseReason pauseReason = PauseReason.NONE;
    private long startTime;
    private long startBytes;
    private long lastNotifyTime;
    private int lastProgress = -1;

    TaskRunner(DownloadTask task, List slices, PreDownloadEnvironment config, DownloadTaskDao taskStore) {
        this.task = task;
        this.slices = slices == null ? new ArrayList<DownloadRange>() : new ArrayList<DownloadRange>(slices);
        this.config = config;
        this.taskStore = taskStore;
        this.observer = config.getStorageConfig();
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public DownloadTask getDownloadTask() {
        return task;
    }

    @Override
    public synchronized void start() {
        DownloadLog.log(TAG, "start task=[" + task + "], slices=[" + slices + "]");
        task.setPauseReason(PauseReason.NONE);
        task.setErrorDetail(null);
        task.setDownloadStatus(DownloadStatus.START);
        observer.notifyStatus(DownloadStatus.START, task);
        startTime = SystemClock.elapsedRealtime();
        try {
            sink.open(task.getTempFile());
        } catch (Exception e) {
            finishFailed(new DownloadErrorDetail(-110000, e.getMessage()));
            return;
        }
        boolean canResume = task.getDetectResult() == DetectResult.SUPPORT_RESUME && task.getFileSize() > 0
                && !slices.isEmpty() && task.getTempFile().length() > 0;
        if (!canResume) {
            startFromZero();
            return;
        }
        startBytes = task.getDownloadedSize();
        List<DownloadRange> open = new ArrayList<>();
        for (DownloadRange slice : slices) {
            if (!slice.isDone()) {
                open.add(slice);
            }
        }
        if (open.isEmpty()) {
            finishOk();
            return;
        }
        long speedLimit = perWorkerLimit(open.size());
        for (DownloadRange slice : open) {
            launch(new DownloadWorker(task.getUrl(), task, config, sink, slice, false, speedLimit));
        }
    }

    private void startFromZero() {
        slices = new ArrayList<>();
        taskStore.clearSlices(task.getTaskId());
        task.setDownloadedSize(0);
        task.setDetectResult(DetectResult.NONE);
        startBytes = 0;
        DownloadWorker detect = new DownloadWorker(task.getUrl(), task, config, sink, null, true, perWorkerLimit(1));
        detect.setSliceSplitter(this);
        launch(detect);
    }

    private long perWorkerLimit(int count) {
        long limit = config.getTimeout();
        return limit > 0 ? Math.max(1L, limit / count) : 0L;
    }

    private void launch(Worker2 worker) {
        worker.setResultListener(this);
        worker.setProgressListener(this);
        workers.put(worker.getWorkerId(), worker);
        config.getDownloadExecutor().execute(worker);
    }

    /**
     * Called by the detect worker on its first good answer. The size comes from Content-Range
     * ("bytes a-b/size") or Content-Length; ranges work when the answer is 206 or says
     * Accept-Ranges: bytes. Returns the detect worker's own slice, or null to take the whole body
     * when the size is unknown.
     */
    @Override
    public synchronized DownloadRange splitSlice(Worker2 worker, IDownloadConnection.DownloadResponse response, String location) {
        long total = -1;
        String contentRange = response.getHeader("Content-Range");
        if (contentRange != null && contentRange.lastIndexOf('/') >= 0) {
            total = HttpUtils.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1));
        }
        if (total <= 0) {
            total = HttpUtils.parseLong(response.getHeader("Content-Length"));
        }
        boolean resumable = response.getStatusCode() == 206 || "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges"));
        task.setDetectResult(resumable && total > 0 ? DetectResult.SUPPORT_RESUME : DetectResult.NON_SUPPORT_RESUME);
        if (total <= 0) {
            task.save();
            return null;
        }
        task.setFileSize(total);
        task.save();
        List ranges = RangeSplitter.splitRanges(task.getTaskId(), 0, total, config.isDebug() || !resumable);
        slices = new ArrayList<>();
        for (Object range : ranges) {
            slices.add((DownloadRange) range);
        }
        taskStore.saveSlices(task.getTaskId(), slices);
        if (ended || pausing) {
            return slices.get(0);
        }
        long speedLimit = perWorkerLimit(slices.size());
        worker.setSpeedLimit(speedLimit);
        for (int i = 1; i < slices.size(); i++) {
            launch(new DownloadWorker(location, task, config, sink, slices.get(i), false, speedLimit));
        }
        return slices.get(0);
    }

    @Override
    public void onSliceUpdated(int workerId, DownloadRange slice) {
    }

    @Override
    public synchronized void onBytesWritten(int workerId, long deltaBytes) {
        if (ended) {
            return;
        }
        long downloaded = task.getDownloadedSize() + deltaBytes;
        task.setDownloadedSize(downloaded);
        long now = SystemClock.elapsedRealtime();
        if (now > startTime) {
            task.setSpeed((downloaded - startBytes) * 1000L / (now - startTime));
        }
        int progress = task.getProgress();
        if (progress != lastProgress || now - lastNotifyTime >= NOTIFY_INTERVAL) {
            lastProgress = progress;
            lastNotifyTime = now;
            if (!slices.isEmpty()) {
                taskStore.saveSlices(task.getTaskId(), slices);
            }
            if (!pausing) {
                task.setDownloadStatus(DownloadStatus.PROGRESS);
                observer.notifyStatus(DownloadStatus.PROGRESS, task);
            } else {
                task.save();
            }
        }
    }

    /**
     * A slice answer that does not fit (the server ignored Range): the saved slices are useless,
     * so the task starts again from byte 0 with a new detect request.
     */
    @Override
    public synchronized void onWorkerError(Worker2 worker, DownloadErrorDetail error) {
        DownloadLog.warn(TAG, "worker error " + error + ", restart from zero: " + task);
        if (ended || pausing) {
            worker.stop(pauseReason);
            return;
        }
        for (Worker2 w : workers.values()) {
            w.destroy();
        }
        workers.clear();
        startFromZero();
    }

    @Override
    public synchronized void onWorkerResult(int workId, DownloadState result) {
        DownloadLog.log(TAG, "onWorkerResult worker=[" + workId + "], result=[" + result + "]");
        workers.remove(workId);
        if (ended) {
            return;
        }
        if (result.status == DownloadStatus.FAILED) {
            for (Worker2 w : workers.values()) {
                w.destroy();
            }
            workers.clear();
            finishFailed(result.errorDetail);
            return;
        }
        if (!workers.isEmpty()) {
            return;
        }
        if (pausing || result.status == DownloadStatus.PAUSE) {
            finishPaused(pausing ? pauseReason : result.pauseReason);
        } else {
            finishOk();
        }
    }

    @Override
    public synchronized void pause(PauseReason reason) {
        DownloadLog.log(TAG, "pause reason=[" + reason + "], task=[" + task + "]");
        if (ended) {
            // Already finished, but the scheduler still holds this runner: let it go on (delete,
            // restart) as for any paused runner.
            Callback cb = callback;
            if (cb != null) {
                cb.onRunnerPause(this, task, reason);
            }
            return;
        }
        pausing = true;
        pauseReason = reason;
        // A worker stopped while its request is still open ends without a result, so the pause
        // completes here rather than on the workers' answers.
        for (Worker2 worker : new ArrayList<>(workers.values())) {
            worker.stop(reason);
        }
        workers.clear();
        finishPaused(reason);
    }

    @Override
    public synchronized void destroy() {
        for (Worker2 worker : workers.values()) {
            worker.destroy();
        }
        workers.clear();
        if (!ended) {
            ended = true;
            sink.close();
        }
    }

    private void finishOk() {
        ended = true;
        sink.close();
        File temp = task.getTempFile();
        File target = task.getFile();
        target.delete();
        if (!temp.renameTo(target)) {
            finishFailedClosed(new DownloadErrorDetail(-300001, "rename failed: " + temp));
            return;
        }
        taskStore.clearSlices(task.getTaskId());
        if (task.getFileSize() <= 0 || task.getDownloadedSize() != task.getFileSize()) {
            task.setFileSize(target.length());
            task.setDownloadedSize(target.length());
        }
        task.setDownloadStatus(DownloadStatus.COMPLETE);
        observer.notifyStatus(DownloadStatus.COMPLETE, task);
        Callback cb = callback;
        if (cb != null) {
            cb.onRunnerOk(this, task);
        }
    }

    private void finishFailed(DownloadErrorDetail detail) {
        ended = true;
        sink.close();
        finishFailedClosed(detail);
    }

    private void finishFailedClosed(DownloadErrorDetail detail) {
        if (!slices.isEmpty()) {
            taskStore.saveSlices(task.getTaskId(), slices);
        }
        task.setErrorDetail(detail);
        task.setDownloadStatus(DownloadStatus.FAILED);
        observer.notifyStatus(DownloadStatus.FAILED, task);
        Callback cb = callback;
        if (cb != null) {
            cb.onRunnerFailed(this, task, detail);
        }
    }

    /**
     * Slices are saved so the next run goes on from here. REMOVE and RESTART are reported by the
     * scheduler (DELETE / RESTART), every other reason as PAUSE.
     */
    private void finishPaused(PauseReason reason) {
        ended = true;
        sink.close();
        if (!slices.isEmpty()) {
            taskStore.saveSlices(task.getTaskId(), slices);
            long left = 0;
            for (DownloadRange slice : slices) {
                left += Math.max(0L, slice.getLength());
            }
            task.setDownloadedSize(task.getFileSize() - left);
        }
        task.setPauseReason(reason);
        if (reason != PauseReason.REMOVE && reason != PauseReason.RESTART) {
            task.setDownloadStatus(DownloadStatus.PAUSE);
            observer.notifyStatus(DownloadStatus.PAUSE, task);
        } else {
            task.save();
        }
        Callback cb = callback;
        if (cb != null) {
            cb.onRunnerPause(this, task, reason);
        }
    }
}
