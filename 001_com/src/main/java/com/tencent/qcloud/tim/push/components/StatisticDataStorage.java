/*
 * Persists offline push event items in a local SQLite table and reports them back through
 * callbacks. Every database call is posted to one HandlerThread owned by the instance, so queries,
 * inserts and status updates run one at a time in the order they were posted. Results are handed
 * back on the main looper, which is also where the in-memory cacheList is read and cleared. Rows
 * start with whatever status the caller inserts. queryAndReport returns the rows with status 0
 * plus the cached items, and updateStatus marks rows as 1, by row id or by push id.
 */
package com.tencent.qcloud.tim.push.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticDataStorage extends SQLiteOpenHelper {
    public static final String TAG = StatisticDataStorage.class.getSimpleName();
    /**
     * One worker thread per instance is started in the constructor. Because it is a single thread,
     * the posted database tasks never overlap.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Posts callbacks to the main thread. Results and cacheList changes are therefore applied
     * there, not on the worker.
     */
    private Handler mainHandler;
    /**
     * Items held in memory only. queryAndReport appends them to its database results, and insert
     * clears them when called with isCache set.
     */
    private List<OfflinePushEventItem> cacheList;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    /**
     * The data column stores each item's push id, which updateStatus can also match on.
     */
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_STATUS = "status";
    public static String DATABASE_NAME = "timpushreport.db";
    public static String TABLE_NAME = "timreport";
    public static int DATABASE_VERSION = 1;
    /**
     * Schema: id autoincrements, type, time and status are integers, and data is text. A status of
     * 0 means the row has not been marked yet. updateStatus sets it to 1.
     */
    public static String CREATE_TABLE_SQL = "create table " + TABLE_NAME +
            " (" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TYPE + " integer, "
            + COLUMN_TIME + " integer, "
            + COLUMN_STATUS + " integer, "
            + COLUMN_DATA + " text"
            + ")";

    /**
     * Selector for updateStatus. Any value other than UPDATE_BY_PUSH_ID, not just UPDATE_BY_ID,
     * takes the match-by-row-id branch.
     */
    public static final int UPDATE_BY_ID = 1;
    public static final int UPDATE_BY_PUSH_ID = 2;

    public StatisticDataStorage(Context context) {
        // SQLiteOpenHelper does not open or create the file here. That happens on the first
        // getReadableDatabase or getWritableDatabase call, which runs on the worker thread.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        cacheList = new ArrayList<OfflinePushEventItem>();
        workerThread = new HandlerThread("statistic_data_storage");
        // The thread must be started before getLooper, because HandlerThread.getLooper returns
        // null for a thread that was never started.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads every row with status 0 on the worker, then on the main thread appends cacheList and
     * calls the callback with success. It does not change any status, so a second call reports the
     * same rows again until updateStatus marks them. Example: 3 unmarked rows and 2 cached items
     * give a 5-item list, database rows first.
     */
    public void queryAndReport(final TIMPushCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<OfflinePushEventItem> list = new ArrayList<OfflinePushEventItem>();
                SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    database = getReadableDatabase();
                    String[] projection = {
                            COLUMN_ID, COLUMN_TYPE, COLUMN_TIME, COLUMN_STATUS, COLUMN_DATA
                    };

                    // Only rows whose status is still 0
                    String selection = COLUMN_STATUS + " = ?";
                    // The argument is the text "0". The column has integer affinity, so SQLite
                    // compares it as the number 0.
                    String[] selectionArgs = {"0"};
                    cursor = database.query(
                            TABLE_NAME,                     // The table to query
                            projection,               // The array of columns to return (pass null to get all)
                            selection,                // The columns for the WHERE clause
                            selectionArgs,            // The values for the WHERE clause
                            null,                   // don't group the rows
                            null,                   // don't filter by row groups
                            null               // The sort order
                    );
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE));
                        int time = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TIME));
                        String data = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA));
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS));
                        // Each row is mapped back to an item. The data column becomes the push id
                        // and the row id is kept, so updateStatus can match the row by
                        // UPDATE_BY_ID.
                        OfflinePushEventItem item = new OfflinePushEventItem();
                        item.setId(id);
                        item.setEventType(type);
                        item.setEventTime(time);
                        item.setPushId(data);
                        item.setStatus(status);
                        list.add(item);
                    }
                    cursor.close();
                } catch (Exception exception) {
                    // Any failure is only logged. Rows read before the failure stay in the list,
                    // and the finally block still reports success.
                    TIMPushLog.e(TAG, "query exception = " + exception);
                } finally {
                    // The database is closed after every task and reopened by the next one. This
                    // is safe here because only the worker thread touches it.
                    closeDatabase(database);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // cacheList is read on the main thread, the same thread that clears it
                            // in insert.
                            if (cacheList.size() > 0) {
                                list.addAll(cacheList);
                            }
                            TIMPushLog.d(TAG, "report size:" + list.size());
                            TIMPushUtils.notifySuccess(callback, list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes all items in one transaction on the worker. The callback always receives success with
     * null, even after a logged failure. A null or empty list skips the database and calls back at
     * once on the caller's thread.
     */
    public void insert(final List<OfflinePushEventItem> eventItemList, final boolean isCache, final TIMPushCallback callback) {
        if (eventItemList == null || eventItemList.isEmpty()) {
            TIMPushLog.e(TAG, "insert param is null");
            TIMPushUtils.notifySuccess(callback, null);
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    // Gets the data repository in write mode
                    database = getWritableDatabase();
                    database.beginTransaction();
                    for (OfflinePushEventItem item : eventItemList) {
                        ContentValues values = new ContentValues();
                        values.put(COLUMN_TYPE, item.getEventType());
                        values.put(COLUMN_TIME, item.getEventTime());
                        values.put(COLUMN_DATA, item.getPushId());
                        values.put(COLUMN_STATUS, item.getStatus());
                        // Insert the new row
                        database.insert(TABLE_NAME, null, values);
                    }
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    TIMPushLog.e(TAG, "insert exception = " + exception);
                } finally {
                    if (database != null) {
                        // endTransaction commits only if setTransactionSuccessful was reached. An
                        // exception before that point rolls back every row of the batch.
                        database.endTransaction();
                    }
                    closeDatabase(database);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 如果是清除缓存操作
                            if (isCache && cacheList != null) {
                                cacheList.clear();
                            }
                            TIMPushUtils.notifySuccess(callback, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets status to 1 inside one transaction on the worker, with no callback. An empty or null
     * list returns without posting anything.
     */
    public void updateStatus(final List<OfflinePushEventItem> itemList, final int type) {
        if (itemList == null || itemList.isEmpty()) {
            TIMPushLog.e(TAG, "update param is null");
            return;
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = null;
                try {
                    database = getReadableDatabase();
                    database.beginTransaction();
                    // New value for one column
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_STATUS, 1);
                    // Matching on the push id updates every row holding that value, so duplicated
                    // push ids are all marked at once.
                    if (type == UPDATE_BY_PUSH_ID) {
                        // Which rows to update, based on the push id
                        for (OfflinePushEventItem item : itemList) {
                            String selection = COLUMN_DATA + " = ?";
                            String[] selectionArgs = {item.getPushId()};
                            database.update(
                                    TABLE_NAME,
                                    values,
                                    selection,
                                    selectionArgs);
                        }
                    } else {
                        for (OfflinePushEventItem item : itemList) {
                            String selection = COLUMN_ID + " = ?";
                            // The row id is bound as text. For example, an item with id 7 runs "id
                            // = ?" with "7".
                            String[] selectionArgs = {String.valueOf(item.getId())};
                            database.update(
                                    TABLE_NAME,
                                    values,
                                    selection,
                                    selectionArgs);
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (SQLException exception) {
                    TIMPushLog.e(TAG, "update exception = " + exception);
                } finally {
                    if (database != null) {
                        database.endTransaction();
                    }
                    closeDatabase(database);
                }
            }
        });
    }

    /**
     * A null argument is ignored and the previous list is kept. Otherwise the given list object
     * itself is stored, so later changes by the caller show up in queryAndReport.
     */
    public void setCacheList(List<OfflinePushEventItem> cacheList) {
        if (cacheList == null) {
            return;
        }
        this.cacheList = cacheList;
    }

    /**
     * Close errors are logged and swallowed, so the callbacks posted after this call still run.
     */
    private void closeDatabase(SQLiteDatabase database) {
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception exception) {
            TIMPushLog.e(TAG, "close exception = " + exception);
        }
    }
}
