/*
 * Supplies the single SQLite helper for the chat history database, naming its file, its schema
 * version and the one table class it manages.
 */
package com.tencent.grobot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AnswerHelper extends SqliteHelper {
    public static final Class<?>[] TABLESS = new Class<?>[]{
            AnswerTable.class, };

    public static final String DB_NAME = "history_message.db";
    public static final int DB_VERSION = 2;
    public static volatile AnswerHelper instance;

    /**
     * Created once per process; later calls ignore the context passed in and return the first
     * instance.
     */
    public static synchronized SqliteHelper get(Context context) {
        if (instance == null) {
            instance = new AnswerHelper(context, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    public AnswerHelper(Context context, String s, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The name and cursor factory arguments are not used: the database is always DB_NAME with
        // no factory.
        super(context, DB_NAME, null, version);
    }

    @Override
    public Class<?>[] getTables() {
        return TABLESS;
    }

    @Override
    public int getDBVersion() {
        return DB_VERSION;
    }
}
