/*
 * Defines one download unit that runs as a Runnable and can be stopped with a pause reason or
 * destroyed, plus the callbacks it drives. DownloadWorker, the implementation shown, asks the
 * SliceSplitter once for its byte range. It reports each write through the progress listener and
 * sends its final state or range errors through the result listener.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.bgdownload.core.DownloadRange;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.network.IDownloadConnection;

/**
 * 单一工作者，可用于探测，也可用于下载任意一段数据
 */
public interface Worker2 extends Runnable {
    /**
     * 停止工作
     */
    void stop(PauseReason reason);

    /**
     * 设置切割回调
     */
    void setSliceSplitter(SliceSplitter splitter);

    /**
     * Progress Result
     */
    void setProgressListener(Worker2.WorkerProgressListener listener);

    /**
     * 设置监听器
     */
    void setResultListener(Worker2.WorkerResultListener listener);

    /**
     * 获取工作ID
     */
    int getWorkerId();

    /**
     * 获取自己的监控信息
     */
    StringBuffer getTrace();

    /**
     * 销毁自己
     */
    void destroy();

    /**
     * 外部重新设置接口
     */
    void setSpeedLimit(long speedLimit);

    WorkerStats getStats();


    /**
     * 被切割时通知
     */
    public interface SliceSplitter {
        /**
         * The returned range is the one the worker then writes into; DownloadWorker treats null as
         * the whole body, written from offset 0.
         */
        DownloadRange splitSlice(Worker2 worker,
                                        IDownloadConnection.DownloadResponse response,
                                        String location);
    }

    /**
     * 结果回调
     */
    public interface WorkerResultListener {
        /**
         * Error Callback
         */
        void onWorkerError(Worker2 worker, DownloadErrorDetail error);

        /**
         * DownloadWorker calls this at most once, at the end of run, and never after destroy.
         */
        void onWorkerResult(int workId, DownloadState result);
    }

    /**
     * 进度回调
     */
    public interface WorkerProgressListener {

        /**
         * Slice Update Callback
         */
        public void onSliceUpdated(int workerId, DownloadRange slice);

        /**
         * Write Bytes Callback
         */
        public void onBytesWritten(int workerId, long deltaBytes);
    }
}
