package com.velvovik.library.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 数据库工具
 * @note SqliteUtil.getInstance().query()
 *
 */
public class SqliteUtil {

    /**
     * Holds no connection; every method takes the database it works on as an argument.
     */
    private static SqliteUtil instance =  new SqliteUtil();

    /**
     * 构造函数
     */
    private SqliteUtil() {
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static SqliteUtil getInstance() {
        if (instance == null) {
            instance = new SqliteUtil();
        }

        return instance;
    }

    /**
     * 查询SQL
     *
     * @param sql 查询语句
     * @param selectionArgs 参数
     * @return
     */
    public Cursor queryRaw(String sql, String[] selectionArgs, SQLiteDatabase sqliteDatabase) {
        // Returns null if rawQuery throws; otherwise the cursor is already on its first row and
        // the caller must close it.
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","openRawQuery:" + e.getMessage());
        }

        return cursor;
    }

    /**
     * 查询SQL
     *
     * @param table 表名
     * @param columns 列
     * @param selection 查询条件
     * @param limit 限制行数
     * @param orderBy 排序
     * @param having 分组过滤条件
     * @return
     */
    public Cursor query(String table, String[] columns, String selection, String limit, SQLiteDatabase sqliteDatabase, String orderBy, String having) {
        Cursor cursor = null;
        try {
            // selectionArgs and groupBy are always null, so any values must be written into
            // selection itself. limit is text such as "1".
            cursor = sqliteDatabase.query(table, columns, selection, null, null, having, orderBy, limit);

            cursor.moveToFirst();
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","openQuery:" + e.getMessage());
        }

        return cursor;
    }

    /**
     * 获取当前数据库的表名
     *
     * @return
     */
    public ArrayList<String> getTableNames(SQLiteDatabase sqliteDatabase) {
        Cursor cursor;

        // Lists every table, including SQLite's own such as sqlite_sequence when present. Unlike
        // the other methods, an exception here reaches the caller.
        cursor = sqliteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        ArrayList<String> dataList = new ArrayList<String>();

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    dataList.add(cursor.getString(0));
                    cursor.moveToNext();
                }

            }

            cursor.close();
        }

        return dataList;
    }

    /**
     * 更新操作
     *
     * @param table 表名
     * @param values 字段与对用得记录值
     * @param whereClause 更新条件
     * @param whereArgs 参数
     */
    public void update(String table, ContentValues values, String whereClause, String[] whereArgs,SQLiteDatabase sqliteDatabase) {
        try {
            // Exceptions are logged and swallowed. The caller gets no row count and cannot tell
            // failure from success.
            sqliteDatabase.update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","upate:" + e.getMessage());
        }

    }

    /**
     * 执行SQL语句
     *
     * @param sql SQL语句
     */
    public void execSql(String sql,SQLiteDatabase sqliteDatabase) {
        try {
            // As with update, a failing statement is only logged.
            sqliteDatabase.execSQL(sql);
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","execQuery:" + e.getMessage());
        }

    }

    /**
     * 插入操作
     *
     * @param table 表名
     * @param nullColumnHack SQL doesn't allow inserting a completely empty row without naming at least one column name
     * @param values 字段与对用的值
     */
    public void insert(String table, String nullColumnHack, ContentValues values,SQLiteDatabase sqliteDatabase) {
        try {
            // The returned row id is discarded; failures are only logged.
            sqliteDatabase.insert(table, nullColumnHack, values);
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","insert:" + e.getMessage());
        }
    }

    /**
     * 删除操作
     *
     * @param table 表名
     * @param whereClause 删除的条件
     * @param whereArgs 参数
     */
    public void delete(String table, String whereClause, String[] whereArgs,SQLiteDatabase sqliteDatabase) {
        try {
            // The deleted row count is discarded; failures are only logged.
            sqliteDatabase.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            DebugLog.logNotice("SQLiteUtil","delete:" + e.getMessage());
        }
    }

    /**
     * 检测表是否存在
     *
     * @param tableName 表名
     * @return
     */
    public boolean tableExists(String tableName,SQLiteDatabase sqliteDatabase) {
        // 转义单引号，避免表名破坏查询语句
        String selection = "(tbl_name='" + String.valueOf(tableName).replace("'", "''") + "')";
        // A null name becomes the text "null" through String.valueOf. Example: a'b is matched as
        // tbl_name='a''b'. Limit "1" is enough because only presence matters.
        Cursor cursor = query("sqlite_master", null, selection, "1", sqliteDatabase, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
