/*
 * Keeps operator password rows in the gpwd table and JSON-encoded HistoryModel rows in history1.
 * It uses Android's SQLite helper or, when AppData.useSqlCipher is set, the SQLCipher helper
 * opened with AppData.dbPassword. The constructor builds only the helper for the current mode, and
 * each data method reads the flag again to pick its branch, so the flag must not change while an
 * instance is in use. The password methods also differ by mode: only the plain branch passes
 * passwords through CryptoUtil.
 */
package com.brilavo.smartphonepos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.GPwdModel;
import com.brilavo.smartphonepos.model.HistoryModel;
import com.brilavo.smartphonepos.util.CryptoUtil;

import java.lang.reflect.Type;
import java.util.Calendar;

import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Stores password rows and history rows in either a plain SQLite file or a SQLCipher file.
 * AppData.useSqlCipher picks which one. Every public method opens and closes the database
 * itself.
 */
public class PosDatabase {
    /**
     * Separate file names keep plain and SQLCipher data apart; switching modes opens a different
     * file instead of converting the other one.
     */
    private final String databaseName = "pos.db";
    private final String encodedDatabaseName = "pos_encode.db";
    /**
     * Raising this makes either helper run onUpgrade, which drops both tables and loses every
     * stored row.
     */
    private final int databaseVersion = 4;
    private Context context = null;
    private final String gpwdTable = "gpwd";
    private final String opColumn = "Op";
    private final String gpwdColumn = "gpwd";
    private final String gpwdTypeColumn = "gpwdtype";
    /**
     * Op has no key or unique constraint, so saveGpwd deletes an operator's rows before inserting
     * to keep one row each.
     */
    private final String createGpwdTableSql = "create table " + gpwdTable + " ("
            + opColumn + "              varchar(10)         not null default '',"
            + gpwdColumn + "              varchar(40)         not null default '',"
            + gpwdTypeColumn + "             integer         not null default 0"
            + ")";
    private final String historyTable = "history1";
    private final String historyModelColumn = "OpModel1";
    private final String yearColumn = "year";
    private final String monthColumn = "month";
    private final String dayColumn = "day";
    /**
     * id INTEGER PRIMARY KEY aliases SQLite's rowid, giving each row the unique id that
     * updateHistory looks up.
     */
    private final String createHistoryTableSql = "create table " + historyTable + " ("
            + "id INTEGER PRIMARY KEY,"
            + historyModelColumn + "              varchar(600)         not null default '',"
            + yearColumn + "             integer         not null default 0,"
            + monthColumn + "             integer         not null default 0,"
            + dayColumn + "             integer         not null default 0"
            + ")";
    /**
     * Only the pair for the current mode is assigned; each data method reopens it through the
     * helper and closes it before returning.
     */
    private SQLiteDatabase database = null;
    private net.sqlcipher.database.SQLiteDatabase encryptedDatabase = null;
    private PlainOpenHelper plainHelper = null;
    private EncryptedOpenHelper encryptedHelper = null;

    /**
     * No file is opened here; the helper creates or upgrades the database on its first
     * getWritableDatabase call.
     */
    public PosDatabase(Context context) {
        this.context = context;
        if (AppData.useSqlCipher) {
            this.encryptedHelper = new EncryptedOpenHelper(this.context);
        } else {
            this.plainHelper = new PlainOpenHelper(this.context);
        }
    }

    private class PlainOpenHelper extends android.database.sqlite.SQLiteOpenHelper {
        PlainOpenHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createHistoryTableSql);
            db.execSQL(createGpwdTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change, whatever oldVersion is, discards both tables with their rows and
            // rebuilds them.
            db.execSQL("DROP TABLE IF EXISTS " + historyTable);
            db.execSQL("DROP TABLE IF EXISTS " + gpwdTable);
            onCreate(db);
        }
    }

    private class EncryptedOpenHelper extends SQLiteOpenHelper {
        EncryptedOpenHelper(Context context) {
            // Same schema as the plain helper; the SQLCipher password is given at each
            // getWritableDatabase call, not here.
            super(context, encodedDatabaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
            db.execSQL(createHistoryTableSql);
            db.execSQL(createGpwdTableSql);
        }

        @Override
        public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + historyTable);
            db.execSQL("DROP TABLE IF EXISTS " + gpwdTable);
            onCreate(db);
        }
    }

    /**
     * Reads one history row's JSON by id, parses it into HistoryModel, sets landouttime to the
     * current millis and writes the JSON back. Returns the update's row count, or -1 when no row
     * has that id, the JSON cannot be parsed or the update throws; a missing id, for example,
     * leaves model null and returns -1.
     */
    public synchronized long updateHistory(long id) {
        long result = -1L;
        Calendar calendar = null;
        HistoryModel model = null;
        String sql = "";
        if (AppData.useSqlCipher) {
            // Opening needs the same AppData.dbPassword the file was created with.
            this.encryptedDatabase = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
            calendar = Calendar.getInstance();
            calendar.get(1);
            calendar.get(2);
            calendar.get(5);
            Gson gson = (new GsonBuilder()).create();
            Type type = (new HistoryTypeToken(this)).getType();
            // id is a long, so concatenating it puts only digits and a minus sign into the SQL.
            sql = "select " + this.historyModelColumn + " from " + this.historyTable + " where id=" + id + ";";
            Cursor cursor = this.encryptedDatabase.rawQuery(sql, null);
            // id is the primary key, so at most one row matches.
            if (cursor.moveToFirst()) {
                try {
                    String json = cursor.getString(0);
                    model = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            if (model != null) {
                try {
                    model.setLandouttime(System.currentTimeMillis());
                    String json = gson.toJson(model, type);
                    ContentValues values = new ContentValues();
                    values.put(this.historyModelColumn, json);
                    String[] whereArgs = new String[]{String.valueOf("" + id)};
                    result = this.encryptedDatabase.update(this.historyTable, values, "id=?", whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.encryptedDatabase.close();
        } else {
            // Same read, stamp and write steps, on the plain SQLite file.
            this.database = this.plainHelper.getWritableDatabase();
            calendar = Calendar.getInstance();
            calendar.get(1);
            calendar.get(2);
            calendar.get(5);
            Gson gson = (new GsonBuilder()).create();
            Type type = (new HistoryTypeToken(this)).getType();
            HistoryModel plainModel = null;
            sql = "select " + this.historyModelColumn + " from " + this.historyTable + " where id=" + id + ";";
            Cursor cursor = this.database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                try {
                    String json = cursor.getString(0);
                    plainModel = gson.fromJson(json, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
            if (plainModel != null) {
                try {
                    plainModel.setLandouttime(System.currentTimeMillis());
                    String json = gson.toJson(plainModel, type);
                    ContentValues values = new ContentValues();
                    values.put(this.historyModelColumn, json);
                    String[] whereArgs = new String[]{String.valueOf("" + id)};
                    result = this.database.update(this.historyTable, values, "id=?", whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.database.close();
        }

        return result;
    }

    /**
     * Returns a new GPwdModel in every case. With no row for op its fields keep their defaults;
     * with several rows each one overwrites the last, so the final row read wins.
     */
    public synchronized GPwdModel loadGpwd(String op) {
        GPwdModel model = new GPwdModel();
        String sql = "";
        if (AppData.useSqlCipher) {
            this.encryptedDatabase = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
            // op is bound as an argument, not spliced into the SQL; String.valueOf turns a null op
            // into the text "null".
            sql = "select * from " + this.gpwdTable + " where Op=?;";
            Cursor cursor = this.encryptedDatabase.rawQuery(sql, new String[]{String.valueOf(op)});
            int count = cursor.getCount();
            cursor.moveToFirst();

            while(!cursor.isAfterLast() && count > 0) {
                try {
                    // A failing row is printed and skipped, leaving values from earlier rows in
                    // the model.
                    model.setGesP(cursor.getString(cursor.getColumnIndex(this.gpwdColumn)));
                    model.setPwdType(cursor.getInt(cursor.getColumnIndex(this.gpwdTypeColumn)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }

            cursor.close();
            this.encryptedDatabase.close();
        } else {
            // Same query; the stored password is decrypted before it is set.
            this.database = this.plainHelper.getWritableDatabase();
            sql = "select * from " + this.gpwdTable + " where Op=?;";
            Cursor cursor = this.database.rawQuery(sql, new String[]{String.valueOf(op)});
            int count = cursor.getCount();
            cursor.moveToFirst();

            while(!cursor.isAfterLast() && count > 0) {
                try {
                    String stored = cursor.getString(cursor.getColumnIndex(this.gpwdColumn));
                    // Plain mode stores CryptoUtil output (see saveGpwd), so it is decrypted here.
                    // Encrypted mode returns the text as it was stored.
                    String decrypted = CryptoUtil.decrypt(stored);
                    // Fall back to the stored text when it cannot be decrypted
                    if (decrypted != null) {
                        model.setGesP(decrypted);
                    } else {
                        model.setGesP(stored);
                    }

                    model.setPwdType(cursor.getInt(cursor.getColumnIndex(this.gpwdTypeColumn)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }

            cursor.close();
            this.database.close();
        }

        return model;
    }

    /**
     * Closes the current mode's helper, which closes any database it holds open; exceptions are
     * printed, not thrown. Unlike the data methods, this is not synchronized.
     */
    public void close() {
        try {
            if (AppData.useSqlCipher) {
                this.encryptedHelper.close();
                this.plainHelper = null;
                this.encryptedDatabase = null;
            } else {
                // plainHelper is null after this, so in plain mode close must be the instance's
                // last call.
                this.plainHelper.close();
                this.plainHelper = null;
                this.database = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes every row for op, then inserts one row with op, pwdType and the password. A null
     * password leaves the column out, so the table default, an empty string, is stored.
     */
    public synchronized void saveGpwd(String op, String password, int pwdType) {
        String sql = "";
        String[] whereArgs = new String[]{String.valueOf(op)};
        if (AppData.useSqlCipher) {
            this.encryptedDatabase = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
            // The delete and the insert share one transaction, marked successful after the insert
            // attempt.
            this.encryptedDatabase.beginTransaction();
            sql = "delete  from " + this.gpwdTable + " where Op=?;";
            this.encryptedDatabase.execSQL(sql, whereArgs);

            try {
                ContentValues values = new ContentValues();
                if (password != null) {
                    values.put(this.gpwdColumn, password);
                }

                values.put(this.gpwdTypeColumn, pwdType);
                values.put("Op", op);
                this.encryptedDatabase.insert(this.gpwdTable, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.encryptedDatabase.setTransactionSuccessful();
            this.encryptedDatabase.endTransaction();
            this.encryptedDatabase.close();
        } else {
            // Here the delete and the insert run as separate statements, with no transaction.
            this.database = this.plainHelper.getWritableDatabase();
            sql = "delete  from " + this.gpwdTable + " where Op=?;";
            this.database.execSQL(sql, whereArgs);

            try {
                ContentValues values = new ContentValues();
                if (password != null) {
                    // The plain file holds only CryptoUtil-encrypted passwords. loadGpwd reverses
                    // this.
                    values.put(this.gpwdColumn, CryptoUtil.encrypt(password));
                }

                values.put(this.gpwdTypeColumn, pwdType);
                values.put("Op", op);
                this.database.insert(this.gpwdTable, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.database.close();
        }

    }
}
