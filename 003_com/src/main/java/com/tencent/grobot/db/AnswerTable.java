/*
 * Stores a user's chat message nodes in one SQLite table and reads them back a page at a time.
 * Saving encodes each node, stamps it with a time in seconds and then removes that account's rows
 * older than seven days. Loading walks rows newest first and rebuilds node objects, so save and
 * load must agree on the encoding for each type. The schema and the version-2 column upgrade reach
 * the helper through the IBaseTable methods.
 */
package com.tencent.grobot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.DataConvert;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.model.AnsTextNode;
import com.tencent.grobot.common.model.BaseNode;

import java.util.ArrayList;
import java.util.List;

public class AnswerTable implements IBaseTable {
    /**
     * Seven days in seconds, 604800, the same unit as the time column.
     */
    private final long TIME_PERIOD = 60 * 60 * 24 * 7;

    public static final String TABLE_NAME = "action_task_table";
    public static final String SQL_CREATE = "CREATE TABLE if not exists " + TABLE_NAME + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "type INTEGER," +    /**动作类型*/
            "data BLOB," +    /**内容*/
            "extra TEXT," +      /** 额外参数*/
            "time INTEGER," +
            "accountId TEXT," +     /** 与用户相关的数据 */
            "status INTEGER," +
            "linkWord TEXT" +
            ");";

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String createTableSQL() {
        return SQL_CREATE;
    }

    @Override
    public String[] getAlterSQL(int oldVersion, int newVersion) {
        if(newVersion == 2){
            String[] sql = new String[2];
            // Upgrading to version 2 adds the status and linkWord columns, so existing rows get
            // status 0 and a null linkWord; any other target version yields no statements.
            sql[0] = "alter table " + TABLE_NAME + " add column status INTEGER default 0;";
            sql[1] = "alter table " + TABLE_NAME + " add column linkWord TEXT;";
            return sql;
        }
        return null;
    }

    @Override
    public void beforeTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public void afterTableAlter(int oldVersion, int newVersion, SQLiteDatabase db) {

    }

    @Override
    public SqliteHelper getHelper() {
        return AnswerHelper.get(GRobotApplication.self());
    }

    @Override
    public int tableVersion() {
        return 1;
    }

    public synchronized int saveDatasToDB(String accId, List<BaseNode> dataList) {
        int result = 0;
        SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
        // Seconds since the epoch; nodes without a positive timestamp of their own are stored with
        // this value.
        long time = System.currentTimeMillis() / 1000;
        for (BaseNode nodeItem : dataList
        ) {
            ContentValues values = new ContentValues();
            values.put("type", nodeItem.getType());
            values.put("extra", nodeItem.getExtra());
            values.put("status", nodeItem.getStatus());
            // Type 1 nodes are kept as raw text bytes plus linkWord so they can be parsed again,
            // and they must be AnsTextNode or the cast fails; every other type is stored as the
            // bytes DataConvert produces for the whole object.
            if(nodeItem.getType() == 1){
                values.put("data", nodeItem.getRawContent().getBytes());
                values.put("linkWord", ((AnsTextNode)nodeItem).getLinkWord());
            }else {
                values.put("data", DataConvert.objectToBytes(nodeItem));
            }
            values.put("time", (nodeItem.getTimestamp() > 0) ? nodeItem.getTimestamp() : time);
            values.put("accountId", accId);
            // Adds up the value insert returns for each row.
            result += db.insert(TABLE_NAME, null, values);
        }
        TLog.d("tabledb", "saveDatasToDB time:" + time);
        // Pruning runs after the inserts and only for this account: with time 1700000000, every
        // row whose time is below 1699395200 is removed.
        db.delete(TABLE_NAME, "accountId=? and time < ?", new String[]{accId, "" + (time - TIME_PERIOD)});
        return result;
    }

    public synchronized ArrayList<BaseNode> getDatasFromDB(int offset, int limit, String accId, long time) {
        TLog.d("tabledb", "getDatasFromDB message time:" + time);
        ArrayList<BaseNode> result = new ArrayList<BaseNode>();
        SQLiteDatabaseWrapper db = getHelper().getReadableDatabaseWrapper();
        Cursor cursor = null;
        try {
            // Selects rows strictly older than the given time, newest first by _id; offset 20 with
            // limit 10 returns the third page of ten.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where accountId=? and time < ? order by _id desc limit " + limit + " offset " + offset,
                    new String[]{accId, time + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    byte[] in = cursor.getBlob(cursor.getColumnIndex("data"));
                    String extra = cursor.getString(cursor.getColumnIndex("extra"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    String linkword = cursor.getString(cursor.getColumnIndex("linkWord"));
                    BaseNode node;
                    if(type == 1){
                        node = new AnsTextNode();
                        ((AnsTextNode) node).status = status;
                        ((AnsTextNode)node).parseRichText(new String(in), extra, linkword);
                    }else {
                        node = (BaseNode) DataConvert.bytesToObject(in);
                        node.parseExtra(extra);
                    }
                    result.add(node);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public int update(String indexKey, String key, String value) {
        int result = -1;
        SQLiteDatabaseWrapper db = null;
        try {
            db = getHelper().getWritableDatabaseWrapper();
            ContentValues updVal = new ContentValues();
            updVal.put(key, value);
            // indexKey is matched against the time column as text, so every row with exactly that
            // seconds value is updated, for all accounts.
            result = db.update(TABLE_NAME, updVal, "time=?", new String[]{indexKey});
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
        return result;
    }

    public int delete() {
        SQLiteDatabaseWrapper db = getHelper().getWritableDatabaseWrapper();
        // Clears every row for all accounts and returns the count that delete reports.
        return db.delete(TABLE_NAME, null, null);
    }
}
