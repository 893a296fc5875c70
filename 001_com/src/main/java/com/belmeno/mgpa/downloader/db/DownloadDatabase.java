package com.belmeno.mgpa.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmeno.mgpa.downloader.core.TaskFactory;

/**
 * The downloader's SQLite file: one row per task and one per slice still being downloaded.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    static final String DB_NAME = "tkd_download.db";
    static final String TABLE_TASK = "download_task";
    static final String TABLE_SLICE = "download_slice";

    private DownloadDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TASK + " ("
                + "task_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE, file_name TEXT, folder_path TEXT, "
                + "business_id TEXT, type INTEGER, priority INTEGER, network_policy INTEGER, create_time INTEGER, "
                + "file_size INTEGER, downloaded_size INTEGER, status INTEGER, pause_reason INTEGER, "
                + "error_code INTEGER, error_msg TEXT, detect_result INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SLICE + " ("
                + "task_id INTEGER NOT NULL, slice_index INTEGER NOT NULL, start_pos INTEGER, end_pos INTEGER, "
                + "PRIMARY KEY (task_id, slice_index))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens (or makes) the database and loads every stored task through the factory and the
     * extension.
     */
    public static DownloadTaskDao create(Context context, TaskFactory taskFactory,
                                         com.belmeno.mgpa.downloader.extension.TaskFactory extension) {
        return new DownloadTaskDao(context, new DownloadDatabase(context), taskFactory, extension);
    }
}
