package com.belmeno.mgpa.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.DownloadRange;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadInfo;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.core.DownloadTask;
import com.belmeno.mgpa.downloader.core.TaskFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The task store: every task lives once in memory (by url) and in its database record.
 */
public class DownloadTaskDao {
    private static final String TAG = "TKD_DOWN::TaskDao";

    private final Context context;
    private final DownloadDatabase database;
    private final TaskFactory taskFactory;
    private final com.belmeno.mgpa.downloader.extension.TaskFactory extension;
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    DownloadTaskDao(Context context, DownloadDatabase database, TaskFactory taskFactory,
                    com.belmeno.mgpa.downloader.extension.TaskFactory extension) {
        this.context = context;
        this.database = database;
        this.taskFactory = taskFactory;
        this.extension = extension;
        loadAll();
    }

    private SQLiteDatabase db() {
        return database.getWritableDatabase();
    }

    private void loadAll() {
        Cursor cursor = db().query(DownloadDatabase.TABLE_TASK, new String[]{"task_id", "url"}, null, null, null, null, "task_id");
        try {
            while (cursor.moveToNext()) {
                int taskId = cursor.getInt(0);
                String url = cursor.getString(1);
                DownloadTask task = taskFactory.restoreTaskState(new DownloadDao(this, taskId), taskId, url).build();
                tasks.put(url, extension.createTask(task.getType(), task));
            }
        } finally {
            cursor.close();
        }
        DownloadLog.log(TAG, "loaded tasks: " + tasks.size());
    }

    public synchronized DownloadTask findTask(String url) {
        return tasks.get(url);
    }

    public synchronized List<DownloadTask> getAll() {
        return new ArrayList<>(tasks.values());
    }

    /**
     * Makes the record first (for its id), then the task from the factory and the extension.
     */
    public synchronized DownloadTask createTask(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("url", downloadInfo.url);
        values.put("create_time", System.currentTimeMillis());
        int taskId = (int) db().insertOrThrow(DownloadDatabase.TABLE_TASK, null, values);
        DownloadTask task = taskFactory.createTask(context, new DownloadDao(this, taskId), taskId, downloadInfo);
        task = extension.createTask(task.getType(), task);
        task.save();
        tasks.put(task.getUrl(), task);
        return task;
    }

    void updateTask(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("file_name", task.getFileName());
        values.put("folder_path", task.getFolderPath());
        values.put("business_id", task.getBusinessId());
        values.put("type", task.getType().ordinal());
        values.put("priority", task.getPriority().ordinal());
        values.put("network_policy", task.getNetworkPolicy().ordinal());
        values.put("create_time", task.getCreateTime());
        values.put("file_size", task.getFileSize());
        values.put("downloaded_size", task.getDownloadedSize());
        values.put("status", task.getDownloadStatus().ordinal());
        values.put("pause_reason", task.getPauseReason() == null ? PauseReason.NONE.ordinal() : task.getPauseReason().ordinal());
        DownloadErrorDetail error = task.getErrorDetail();
        if (error != null) {
            values.put("error_code", error.errCode);
            values.put("error_msg", error.errMsg);
        } else {
            values.putNull("error_code");
            values.putNull("error_msg");
        }
        values.put("detect_result", task.getDetectResult().ordinal());
        db().update(DownloadDatabase.TABLE_TASK, values, "task_id = ?", new String[]{String.valueOf(task.getTaskId())});
    }

    ContentValues loadTaskRow(int taskId) {
        Cursor cursor = db().query(DownloadDatabase.TABLE_TASK, null, "task_id = ?", new String[]{String.valueOf(taskId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } finally {
            cursor.close();
        }
    }

    /**
     * After the process died mid-download, tasks left CREATE/WAITING/START/PROGRESS/RESTART are
     * paused (without a reason, so they count as unfinished and may resume).
     */
    public synchronized void resetRunningTasks() {
        for (DownloadTask task : tasks.values()) {
            DownloadStatus status = task.getDownloadStatus();
            if (status == DownloadStatus.CREATE || status == DownloadStatus.WAITING || status == DownloadStatus.START
                    || status == DownloadStatus.PROGRESS || status == DownloadStatus.RESTART) {
                task.setPauseReason(PauseReason.NONE);
                task.setDownloadStatus(DownloadStatus.PAUSE);
            }
        }
    }

    /**
     * Tasks that are neither finished, failed nor deleted, and not paused by the user.
     */
    public synchronized List<DownloadTask> getNonFinishTasks() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            DownloadStatus status = task.getDownloadStatus();
            if (status == DownloadStatus.COMPLETE || status == DownloadStatus.FAILED || status == DownloadStatus.DELETE) {
                continue;
            }
            if (status == DownloadStatus.PAUSE && task.getPauseReason() == PauseReason.MANUAL) {
                continue;
            }
            list.add(task);
        }
        return list;
    }

    public List<DownloadRange> getSlices(int taskId) {
        List<DownloadRange> slices = new ArrayList<>();
        Cursor cursor = db().query(DownloadDatabase.TABLE_SLICE, new String[]{"slice_index", "start_pos", "end_pos"},
                "task_id = ?", new String[]{String.valueOf(taskId)}, null, null, "slice_index");
        try {
            while (cursor.moveToNext()) {
                slices.add(new DownloadRange(taskId, cursor.getInt(0), cursor.getLong(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return slices;
    }

    /**
     * Replaces the task's slices with these (their current start positions).
     */
    public void saveSlices(int taskId, List<DownloadRange> slices) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(DownloadDatabase.TABLE_SLICE, "task_id = ?", new String[]{String.valueOf(taskId)});
            for (DownloadRange slice : slices) {
                ContentValues values = new ContentValues();
                values.put("task_id", taskId);
                values.put("slice_index", slice.getIndex());
                values.put("start_pos", slice.getStart());
                values.put("end_pos", slice.getEnd());
                db.insert(DownloadDatabase.TABLE_SLICE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearSlices(int taskId) {
        db().delete(DownloadDatabase.TABLE_SLICE, "task_id = ?", new String[]{String.valueOf(taskId)});
    }

    public synchronized void removeTaskRecord(int taskId) {
        clearSlices(taskId);
        db().delete(DownloadDatabase.TABLE_TASK, "task_id = ?", new String[]{String.valueOf(taskId)});
        for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
            if (entry.getValue().getTaskId() == taskId) {
                tasks.remove(entry.getKey());
                break;
            }
        }
    }
}
