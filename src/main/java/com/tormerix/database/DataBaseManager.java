/*
 * Manages one SQLite database for the app. init reads the table definitions through DataBaseConfig
 * into DataBaseParams, builds a DataBaseHelper from them and opens a writable connection. Every
 * data method first checks the flag that init sets and throws BwDatabaseException if init has not
 * run. Most then check db.isOpen() and return 0, return null or do nothing when the connection is
 * closed. Query methods hand back cursors already moved to the first row, and the caller must
 * close them. closeDB releases the connection and helper and clears the static instance, so the
 * next getInstance yields a new manager that needs init again.
 */
package com.tormerix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;

public class DataBaseManager {
    private static final String TAG = "DataBaseManager";
    /**
     * Shared manager, created on demand by getInstance or init and reset to null by closeDB.
     */
    public static DataBaseManager instance = null;
    private SQLiteDatabase db;
    private DataBaseHelper mHelper;
    /**
     * Set to true only at the end of init, after the writable database has been obtained; isInit
     * reports it to every data method.
     */
    private boolean bInitDB = false;
    /**
     * Filled by getXMLasserts from config, and must be ready before DataBaseHelper is built in
     * init.
     */
    private DataBaseParams params = null;
    private DataBaseConfig config = null;

    /**
     * Returns the shared manager, creating an uninitialized one on the first call; init must still
     * run before any data method.
     */
    public static DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();
        }
        return instance;
    }

    /**
     * Needs config to be set already, so it is only called from init after DataBaseConfig is
     * created.
     */
    private void getXMLasserts() {
        params = config.readDatabaseTable();
    }

    public void closeDB() {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        // Closes the connection only if it is still open, then releases the helper that created
        // it.
        if (db.isOpen()) {
            db.close();
        }
        if (mHelper != null) {
            mHelper.close();
        }
        // Clearing the static reference makes the next getInstance build a fresh manager, which
        // needs init again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * A null whereClause makes SQLiteDatabase.delete remove every row of the table.
     */
    public void deleteAll(String tableName) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        deleteData(tableName, null, null);
    }

    /**
     * Returns the count of deleted rows from SQLiteDatabase.delete, or 0 when closed, so 0 can
     * mean either no match or no open connection.
     */
    public int deleteData(String table, String whereClause, String[] whereArgs) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            return db.delete(table, whereClause, whereArgs);
        }
        return 0;
    }

    /**
     * Runs the raw statement with execSQL; nothing is returned, and the call is skipped when the
     * connection is closed.
     */
    public void deleteData(String sql) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            db.execSQL(sql);
        }
    }

    public void dropTable(String tableName) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        // "if exists" makes dropping a missing table a no-op. Unlike the other methods, this one
        // runs without an isOpen check.
        String sql = "drop table if exists " + tableName;
        db.execSQL(sql);
    }

    public void execSQL(String sql) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            db.execSQL(sql);
        }
    }

    /**
     * Builds the query by string concatenation, so whereClause must be a non-empty SQL condition.
     * For example, "user" and "age > 18" give "select count(*)  from user where age > 18", and
     * column 0 of the single result row holds the count.
     */
    public int getCountBy(String tableName, String whereClause) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        String sql = "select count(*)  from " + tableName + " where "
                + whereClause;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        return 0;
    }

    /**
     * Order matters here: config must exist before getXMLasserts fills params, and both must exist
     * before the helper is built. The flag is set last, so an exception in these steps leaves the
     * manager reporting uninitialized.
     */
    public void init(Context context) {

        if (instance == null) {
            instance = new DataBaseManager();
        }
        config = new DataBaseConfig(context);
        getXMLasserts();
        mHelper = new DataBaseHelper(context, params, config);
        db = mHelper.getWritableDatabase();
        bInitDB = true;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert (-1 on error), or 0 when the connection is
     * closed.
     */
    public long insertData(String table, ContentValues values) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            return db.insert(table, null, values);
        }
        return 0;
    }

    public void insertData(String sql) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            Log.d(TAG, "insertData");
            db.execSQL(sql);
        }
    }

    public boolean isInit() {
        return bInitDB;
    }

    /**
     * The cursor is already on the first row; for an empty table moveToFirst fails and it stays
     * unpositioned. The caller owns the cursor and must close it.
     */
    public Cursor queryAll(String table) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            Cursor cursor = db.query(table, null, null, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }
        return null;
    }

    /**
     * Uses the same "select * from T where W" concatenation as getCountBy, and returns null
     * instead of a cursor when closed.
     */
    public Cursor queryBy(String tableName, String whereClause) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        String sql = "select * from " + tableName + " where " + whereClause;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }
        return null;
    }

    /**
     * selectionArgs bind the ? placeholders in sql in order, and may be null when sql has none.
     */
    public Cursor queryDataToCusor(String sql, String[] selectionArgs) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            return cursor;
        }
        return null;
    }

    /**
     * Returns the number of rows changed, or 0 when the connection is closed.
     */
    public int updataData(String table, ContentValues values,
                          String whereClause, String[] whereArgs) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            return db.update(table, values, whereClause, whereArgs);
        }
        return 0;
    }

    public void updateData(String sql) {
        if (!isInit()) {
            LogUtil.e(DataBaseManager.class, "DataBaseManager未初始化!");
            throw new BwDatabaseException(
                    LanguageUtils.getInstanse().getLanguageString(
                            "DataBaseManager未初始化，请先在Application中调用DataBaseManager.getInstance().init()!",
                            "DataBaseManager uninitialized, please start with Application invokes the DataBaseManager.getInstance().init()!"));
        }
        if (db.isOpen()) {
            // Logs the full SQL text at debug level before running it.
            Log.d(TAG, "更新sql = " + sql);
            db.execSQL(sql);
        }
    }
}
