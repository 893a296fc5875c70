package com.tencent.grobot.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表：建表语句、升级语句及其所属的数据库
 */
public interface IBaseTable {

    String tableName();

    String createTableSQL();

    /** 升级到newVersion时执行的语句，没有返回null */
    String[] getAlterSQL(int oldVersion, int newVersion);

    void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db);

    SqliteHelper getHelper();

    int tableVersion();
}
