package com.belmeno.mgpa.downloader.db;

import android.content.ContentValues;

import com.belmeno.mgpa.downloader.core.DownloadTask;

/**
 * One task's handle on its database record.
 */
public class DownloadDao {
    private final DownloadTaskDao store;
    private final int taskId;

    DownloadDao(DownloadTaskDao store, int taskId) {
        this.store = store;
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void saveTask(DownloadTask task) {
        store.updateTask(task);
    }

    /**
     * The stored record's columns, or null when it is gone.
     */
    public ContentValues loadTask() {
        return store.loadTaskRow(taskId);
    }
}
