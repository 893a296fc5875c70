/*
 * Declares the task lifecycle operations: submit, pause with a reason, resume, cancel, and remove
 * with optional file deletion. It also runs an arbitrary command and checks membership by task id.
 */
package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.PauseReason;

interface TaskScheduler {

    /**
     * 提交一个任务
     */
    void submit(DownloadTask task);

    /**
     * 暂停一个任务
     */
    void pause(DownloadTask task, PauseReason reason);

    /**
     * 恢复一个任务
     */
    void resume(DownloadTask task);

    /**
     * 取消一个任务
     */
    void cancel(DownloadTask task);

    /**
     * 删除一个任务
     * @param delFile 是否删除文件
     */
    void remove(DownloadTask task, boolean delFile);

    void execute(Runnable command);

    boolean containsTask(int taskId);
}
