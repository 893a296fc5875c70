package com.belmeno.mgpa.downloader.core;

import android.content.Context;

import com.belmeno.mgpa.downloader.DownloadInfo;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;
import com.belmeno.mgpa.downloader.db.DownloadDao;

/**
 * Creates new tasks, rebuilds saved tasks from the database and gives out public task info.
 * restoreTaskState returns a builder rather than a finished task.
 */
public interface TaskFactory {
    /**
     * 创建一个任务
     *
     * @param context    上下文
     * @param dao        提供给下载任务使用的数据库操作句柄
     * @param taskId     动态为该任务分配的编号
     * @param downloadInfo 下载参数
     */
    DownloadTask createTask(Context context, DownloadDao dao,
                            int taskId, DownloadInfo downloadInfo);

    /**
     * 获取某个任务的外在信息
     */
    DownloadTaskInfo getTaskInfo(DownloadTask task);

    /**
     * 恢复某个任务的内部状态
     *
     * @param dao    数据库句柄
     * @param taskId 内部编号
     * @param path   下载的原始路径
     */
    DownloadTask.Builder restoreTaskState(DownloadDao dao, int taskId, String path);
}
