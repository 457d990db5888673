/*
 * Shares one SQLite connection by counting opens against closes. initialize must run with the
 * helper before getInstance, which otherwise throws IllegalStateException; each open needs a
 * matching close, and only the close that brings the count back to zero closes the database.
 */
package com.brilavo.smartphonepos.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    private static AppDataStore.PlainDbHelper openHelper;
    private AtomicInteger referenceCount = new AtomicInteger();
    private SQLiteDatabase database;

    /**
     * Later calls are ignored, so the first helper passed in stays in use.
     */
    public static synchronized void initialize(AppDataStore.PlainDbHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            openHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openReadableDatabase(){
        // Only the open that moves the count from 0 to 1 asks the helper; later callers get that
        // same object.
        if(referenceCount.incrementAndGet() == 1) {
            // Opening new database
            database = openHelper.getReadableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        if(referenceCount.incrementAndGet() == 1) {
            // Opening new database
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void close() {
        // Two opens then one close leave the count at 1 and the database still open.
        if(referenceCount.decrementAndGet() == 0) {
            database.close();
        }
    }

}
