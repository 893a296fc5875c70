package com.tencent.grobot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 共享数据库的一次使用。创建时持有数据库的一个引用，close只释放这个引用，
 * 其他线程正在使用的同一个数据库不会被关闭
 */
public class SQLiteDatabaseWrapper {

    private final SQLiteDatabase db;
    private boolean closed = false;

    public SQLiteDatabaseWrapper(SQLiteDatabase db) {
        this.db = db;
        db.acquireReference();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            db.releaseReference();
        }
    }
}
