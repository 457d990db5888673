/*
 * Records trade entries in a local SQLite database, postrade.db, which holds four tables of the
 * same six-column shape; tradePrint also has a payCode column. The inner helper creates all four
 * tables on first open and rebuilds them when dbVersion changes. Each public insert method opens
 * the database, writes one row to the trade, tradezfb or tradewx table, and closes it again. Every
 * call reassigns the shared database field, and the methods are synchronized so one call on an
 * instance cannot close the handle while another is inserting.
 */
package com.brilavo.smartphonepos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TradeDatabase {
	private final String dbName = "postrade.db";
	private final String tradeTable = "trade";
	private final String modelColumn = "model1";
	private final String orderIdColumn = "orderId";
	private final String voucherNoColumn = "voucherNo";
	private final String payCodeColumn = "payCode";
	private final String yearColumn = "year1";
	private final String monthColumn = "month1";
	private final String dayColumn = "day";
	/**
	 * SQLite does not enforce varchar lengths, so longer strings are stored as given; the not null
	 * defaults only fill columns that an insert leaves out.
	 */
	private final String createTradeTableSql = "create table " + tradeTable + " ("
			+ modelColumn + "              varchar(200)         not null default '',"
			+ orderIdColumn + "              varchar(200)         not null default '',"
			+ voucherNoColumn + "              varchar(200)         not null default '',"
			+ yearColumn + "             integer         not null default 0,"
			+ monthColumn + "             integer         not null default 0,"
			+ dayColumn + "             integer         not null default 0"
			+ ")";
	private final String tradeZfbTable = "tradezfb";
	private final String createTradeZfbSql = "create table " + tradeZfbTable + " ("
			+ modelColumn + "              varchar(200)         not null default '',"
			+ orderIdColumn + "              varchar(200)         not null default '',"
			+ voucherNoColumn + "              varchar(200)         not null default '',"
			+ yearColumn + "             integer         not null default 0,"
			+ monthColumn + "             integer         not null default 0,"
			+ dayColumn + "             integer         not null default 0"
			+ ")";
	private final String tradeWxTable = "tradewx";
	private final String createTradeWxSql = "create table " + tradeWxTable + " ("
			+ modelColumn + "              varchar(200)         not null default '',"
			+ orderIdColumn + "              varchar(30)         not null default '',"
			+ voucherNoColumn + "              varchar(10)         not null default '',"
			+ yearColumn + "             integer         not null default 0,"
			+ monthColumn + "             integer         not null default 0,"
			+ dayColumn + "             integer         not null default 0"
			+ ")";
	
	private final String tradePrintTable = "tradePrint";
	private final String createTradePrintSql = "create table " + tradePrintTable + " ("
			+ modelColumn + "              varchar(200)         not null default '',"
			+ orderIdColumn + "              varchar(30)         not null default '',"
			+ voucherNoColumn + "              varchar(10)         not null default '',"
			+ payCodeColumn + "              varchar(10)         not null default '',"
			+ yearColumn + "             integer         not null default 0,"
			+ monthColumn + "             integer         not null default 0,"
			+ dayColumn + "             integer         not null default 0"
			+ ")";
	
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, which drops every
	 * table and its rows.
	 */
	private final int dbVersion = 3;

	private Context context = null;
	private SQLiteDatabase database = null;
	private TradeDbHelper helper = null;

	public TradeDatabase(Context context) {
		this.context = context;
		helper = new TradeDbHelper(this.context);
	}

	private class TradeDbHelper extends SQLiteOpenHelper {

		TradeDbHelper(Context context) {
			super(context, dbName, null, dbVersion);
		}

		/**
		 * Runs only when postrade.db does not exist yet, and creates all four tables in one pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createTradeTableSql);
			db.execSQL(createTradeZfbSql);
			db.execSQL(createTradeWxSql);
			db.execSQL(createTradePrintSql);
		}

		/**
		 * Upgrades by discarding data. Each table is dropped inside its own try so a failing drop
		 * does not stop the others, then onCreate rebuilds them empty. The same path runs whatever
		 * oldVersion and newVersion are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradeTable);
			} catch (SQLException exception) {

			}
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradeZfbTable);
			} catch (SQLException exception) {

			}
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradeWxTable);
			} catch (SQLException exception) {

			}
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradePrintTable);
			} catch (SQLException exception) {

			}
			onCreate(db);
		}

	}
	
	/**
	 * Opens the writable database, inserts one row into tradewx and closes it. Failures are
	 * printed and not rethrown, and nothing is returned, so callers cannot tell whether the row
	 * was stored.
	 */
	public synchronized void insertTradeWx(String model, String orderId,
			String voucherNo, int year, int month, int day) {
		database = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(modelColumn, model);
			cv.put(orderIdColumn, orderId);
			cv.put(voucherNoColumn, voucherNo);
			cv.put(yearColumn, year);
			cv.put(monthColumn, month);
			cv.put(dayColumn, day);

			database.insert(tradeWxTable, null, cv);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Because the database closes after each insert, every call reopens the file through the
		// helper; close still runs after a caught exception.
		database.close();
	}
	
	/**
	 * Same steps as insertTradeWx, writing into the trade table.
	 */
	public synchronized void insertTrade(String model, String orderId,
			String voucherNo, int year, int month, int day) {
		database = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(modelColumn, model);
			cv.put(orderIdColumn, orderId);
			cv.put(voucherNoColumn, voucherNo);
			cv.put(yearColumn, year);
			cv.put(monthColumn, month);
			cv.put(dayColumn, day);

			database.insert(tradeTable, null, cv);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		database.close();
	}

	/**
	 * Same steps as insertTradeWx, writing into tradezfb.
	 */
	public synchronized void insertTradeZfb(String model, String orderId,
			String voucherNo, int year, int month, int day) {
		database = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(modelColumn, model);
			cv.put(orderIdColumn, orderId);
			cv.put(voucherNoColumn, voucherNo);
			cv.put(yearColumn, year);
			cv.put(monthColumn, month);
			cv.put(dayColumn, day);

			database.insert(tradeZfbTable, null, cv);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		database.close();
	}

}
