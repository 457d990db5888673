/*
 * Stores POS trade data in one of two SQLite files: an encrypted one opened through SQLCipher with
 * AppData.dbPassword, or a plain one opened through the platform API. Each public data method is
 * synchronized, opens a writable database through the helper picked at construction, runs one
 * insert, delete or query, and closes the database before returning, so no connection is held
 * between calls. Both helpers share the same schema strings and the same upgrade policy of
 * dropping tables and recreating them. Lookups return the last matching row, or null when nothing
 * matches. Shop certificates are keyed by the raw user name in the encrypted file and by its MD5
 * in the plain file.
 */
package com.brilavo.smartphonepos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.RealTradeModel;
import com.brilavo.smartphonepos.model.TradeDbInfoModel;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

import java.security.NoSuchAlgorithmException;

import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Data access for trade records, swipe results and shop certificates. It uses either a SQLCipher
 * file or a plain SQLite file, chosen once in the constructor. Every method re-reads
 * AppData.useSqlCipher, so that flag must keep its construction-time value; otherwise the branch
 * taken finds its helper null.
 */
public class TradeDao implements DatabaseSource {
	/**
	 * The two stores are separate files, so switching AppData.useSqlCipher opens the other file
	 * instead of converting the data in this one.
	 */
	private final String dbName = "realtrade.db";
	private final String encodedDbName = "realtrade_encode.db";
	/**
	 * Shared by both helpers; raising it makes the next open run onUpgrade, which drops and
	 * recreates most tables and so discards their rows.
	 */
	private final int dbVersion = 6;
	private Context context = null;
	
	private final String tradeTable = "trade";
	private final String tradeModel1Column = "model1";
	private final String amountColumn = "amount";
	private final String voucherNoColumn = "voucherNo";
	private final String year1Column = "year1";
	private final String month1Column = "month1";
	private final String dayColumn = "day";
	/**
	 * Every column is NOT NULL with a default, so ContentValues that omit a column still insert;
	 * amount and voucherNo are stored as text and the date as three integers.
	 */
	private final String createTradeTableSql = "create table " + tradeTable + " (" 
					+ tradeModel1Column + "              varchar(200)         not null default '',"
					+ amountColumn + "              varchar(200)         not null default '',"
					+ voucherNoColumn + "              varchar(200)         not null default ''," 
					+ year1Column + "             integer         not null default 0," 
					+ month1Column + "             integer         not null default 0," 
					+ dayColumn  + "             integer         not null default 0)";
	
	private final String canTradeTable = "can_trade";
	private final String txtSnColumn = "txt_sn";
	private final String origVoucherNoColumn = "origVoucherNo";
	private final String tradeStateColumn = "trade_state";
	/**
	 * Reuses the model1, voucherNo and date column names of the trade table; SQLite does not
	 * enforce declared varchar lengths, so the 10 and 20 are not limits.
	 */
	private final String createCanTradeSql = "create table " + canTradeTable + " (" 
					+ tradeModel1Column + "              varchar(200)         not null default '',"
					+ txtSnColumn + "              varchar(20)         not null default '',"
					+ voucherNoColumn + "              varchar(10)         not null default ''," 
					+ origVoucherNoColumn + "              varchar(10)         not null default '',"
					+ tradeStateColumn + "              integer         not null default 0,"
					+ year1Column + "             integer         not null default 0," 
					+ month1Column + "             integer         not null default 0," 
					+ dayColumn  + "             integer         not null default 0)";
					
	
	private final String errTradeTable = "err_trade_table";
	private final String modelColumn = "model";
	private final String errOrderIdColumn = "orderid";
	private final String orderAmountColumn = "orderamount";
	private final String payCodeColumn = "paycode";
	private final String extra1Column = "extra1";
	private final String extra2Column = "extra2";
	private final String createErrTradeSql = "create table " + errTradeTable + " (" 
					+ modelColumn + "              varchar(200)         not null default '',"
					+ errOrderIdColumn + "              varchar(30)         not null default '',"
					+ orderAmountColumn + "              varchar(20)         not null default ''," 
					+ payCodeColumn + "              varchar(10)         not null default '',"
					+ extra1Column + "              varchar(20)         not null default '',"
					+ extra2Column + "              varchar(20)         not null default '')";
					
	private final String tradeInfoTable = "trade_info_table";
	private final String tradeInfoOrderIdColumn = "orderid";
	private final String tradeInfoAmountColumn = "amount";
	private final String tradeInfoPayCodeColumn = "paycode";
	private final String createTradeInfoSql  = "create table " + tradeInfoTable + " (" 
					+ tradeInfoOrderIdColumn + "              varchar(30)         not null default '',"
					+ tradeInfoAmountColumn + "              varchar(20)         not null default '',"
					+ tradeInfoPayCodeColumn  + "              varchar(20)         not null default '')";
					
					
    private final String swipSucTable = "trade_swipsuc_table";
    private final String swipSucOrderIdColumn = "orderid";
	private final String swipSucModel1Column = "trade_model1";
	private final String swipSucModel2Column = "trade_model2";
	private final String swipSucDateColumn = "trade_date";
	/**
	 * There is no key or unique constraint, so inserting the same orderid twice keeps both rows
	 * and queryTradeSwipSuc returns the later one.
	 */
	private final String createSwipSucSql  = "create table " + swipSucTable + " (" 
					+ swipSucOrderIdColumn + "              varchar(30)         not null default '',"
					+ swipSucModel1Column + "              varchar(500)         not null default '',"
					+ swipSucModel2Column  + "              varchar(500)         not null default '',"
					+ swipSucDateColumn  + "              varchar(30)    not null default '')";
					
   private final String shopCertTable = "table_shop_cert";
   private final String shopCertUserNameColumn = "user_name";
   private final String shopCertContentColumn = "cert_content";
   /**
    * Looked up by user_name with no key, so a second insert for the same user adds a row and
    * queryShopCert returns the last one.
    */
   private final String createShopCertSql = "create table " + shopCertTable + " (" 
					+ shopCertUserNameColumn + "              varchar(30)         not null default '',"
					+ shopCertContentColumn + "              varchar(1025)         not null default '' )";
					
	/**
	 * These fields hold the connection opened by the current call; each data method reassigns and
	 * closes them, so they carry no data between calls.
	 */
	private SQLiteDatabase plainDb = null;
	private net.sqlcipher.database.SQLiteDatabase encryptedDb = null;
	/**
	 * Opens realtrade.db through the platform SQLite API.
	 */
	private class PlainHelper extends android.database.sqlite.SQLiteOpenHelper {
		PlainHelper(Context context) {
			super(context, dbName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(createTradeTableSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL(createCanTradeSql);			
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try{
				db.execSQL(createErrTradeSql);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				db.execSQL(createTradeInfoSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL(createSwipSucSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL(createShopCertSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,
				int oldVersion, int newVersion) {
			// These two drops sit outside any try, so a failure here propagates out of the upgrade
			// and onCreate is not reached.
			db.execSQL("DROP TABLE IF EXISTS " + tradeTable);
			db.execSQL("DROP TABLE IF EXISTS " + canTradeTable);
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + errTradeTable);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradeInfoTable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + swipSucTable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// table_shop_cert is not dropped above, so its create fails when the table exists and
			// the catch in onCreate absorbs it, keeping certificates across upgrades.
			onCreate(db);
		}
	}

	private PlainHelper plainHelper = null;
	
	/**
	 * Same schema and upgrade steps as PlainHelper, applied to the SQLCipher file; callers open it
	 * with AppData.dbPassword as the key.
	 */
	private class EncryptedHelper extends SQLiteOpenHelper {
		EncryptedHelper(Context context) {
			super(context, encodedDbName, null, dbVersion);
		}

		@Override
		public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
			try {
				db.execSQL(createTradeTableSql);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				db.execSQL(createCanTradeSql);			
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			try{
				db.execSQL(createErrTradeSql);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				db.execSQL(createTradeInfoSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				db.execSQL(createSwipSucSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL(createShopCertSql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db,
				int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + tradeTable);
			db.execSQL("DROP TABLE IF EXISTS " + canTradeTable);
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + errTradeTable);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tradeInfoTable);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				db.execSQL("DROP TABLE IF EXISTS " + swipSucTable);
			} catch (Exception e) {
				e.printStackTrace();
			}
			onCreate(db);
		}
	}

	private EncryptedHelper encryptedHelper = null;
	
	/**
	 * Only the helper matching AppData.useSqlCipher is created; the other stays null.
	 */
	public TradeDao(Context context) {
		this.context = context;
		
		// SQLCipher-encrypted database when enabled, plain SQLite otherwise
		if (AppData.useSqlCipher) {
			this.encryptedHelper = new EncryptedHelper(this.context);
		} else {
			this.plainHelper = new PlainHelper(this.context);
		}
	}

	/**
	 * Closes only the helper of the current mode and nulls it; after this every data method meets
	 * a null helper, so the instance can't be reused. Exceptions, including the null helper on a
	 * second close, are printed and swallowed.
	 */
	public void close() {
		try {
			if (AppData.useSqlCipher) {
				this.encryptedHelper.close();
				this.encryptedHelper = null;
				this.encryptedDb = null;
			} else {
				this.plainHelper.close();
				this.plainHelper = null;
				this.plainDb = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every swipe-success row for this orderid; the id is bound as a parameter, and
	 * String.valueOf turns a null orderid into the text "null". Failures are printed and not
	 * reported to the caller.
	 */
	public synchronized void deleteTradeSwipSucByOrderid (String orderid) {
		String querySql = "";
		if (AppData.useSqlCipher) {
			try {
				encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
				querySql = "DELETE FROM " + swipSucTable + " WHERE " + swipSucOrderIdColumn + " = ?;";
				encryptedDb.execSQL(querySql, new Object[] { String.valueOf(orderid) });
				if (!AppData.isRelease) {
					LogUtil2.log(context, "deleteTradeSwipSucByOrderid:" + orderid + "   SUCCESS");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closed outside the try so the connection is released even when the delete throws.
			this.encryptedDb.close();
		}else {
			try {
				this.plainDb = this.plainHelper.getWritableDatabase();
				querySql = "DELETE FROM " + swipSucTable + " WHERE " + swipSucOrderIdColumn + " = ?;";
				this.plainDb.execSQL(querySql, new Object[] { String.valueOf(orderid) });
				// Unlike the encrypted branch, this log runs whatever AppData.isRelease is.
				LogUtil2.log(context, "deleteTradeSwipSucByOrderid:" + orderid + "   SUCCESS");
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.plainDb.close();
		}
	}
	
	/**
	 * Adds one row to the trade table. The open happens before the try, so an open failure
	 * propagates, while insert errors are printed and swallowed with nothing returned to the
	 * caller.
	 */
	public synchronized void insertTrade(String model1, String amount, String voucherNo, 
			int year1, int month1, int day) {
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			try {
				ContentValues values = new ContentValues();
				
				values.put(tradeModel1Column, model1);
				values.put(amountColumn, amount);
				values.put(voucherNoColumn, voucherNo);
				values.put(year1Column, year1);
				values.put(month1Column, month1);
				values.put(dayColumn, day);
							
				this.encryptedDb.insert(tradeTable, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.encryptedDb.close();
		} else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				
				values.put(tradeModel1Column, model1);
				values.put(amountColumn, amount);
				values.put(voucherNoColumn, voucherNo);
				values.put(year1Column, year1);
				values.put(month1Column, month1);
				values.put(dayColumn, day);
				this.plainDb.insert(tradeTable, null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.plainDb.close();
		} 
	}

	/**
	 * res only records that no exception escaped the insert call; the row id returned by insert is
	 * not checked.
	 */
	public synchronized boolean insertShopCert(String userName, String certContent) {
		boolean res = false;
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			
			// The insert runs in a transaction that is marked successful and ended after the try,
			// so it is committed within this call.
			this.encryptedDb.beginTransaction();
			
			try{
				ContentValues values = new ContentValues();
				values.put(shopCertUserNameColumn, userName);
				values.put(shopCertContentColumn, certContent);
				this.encryptedDb.insert(shopCertTable, null, values);
				if (!AppData.isRelease) {
					Logger.logInfo("", "insertShopCert");
				}
				res = true;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			this.encryptedDb.setTransactionSuccessful();
			
			this.encryptedDb.endTransaction();
			
			this.encryptedDb.close();
			
		} else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			try{
				ContentValues values = new ContentValues();
				// The plain file stores the MD5 of the user name, which queryShopCert matches by
				// hashing the same way; the encrypted branch stores the name as given. If hashing
				// throws, the catch leaves res false and no row is added.
				values.put(shopCertUserNameColumn, Crypto.md5(userName));
				values.put(shopCertContentColumn, certContent);
				this.plainDb.insert(shopCertTable, null, values);
				if (!AppData.isRelease) {
					Logger.logInfo("", "insertShopCert");
				}
				res = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.plainDb.close();
		}
		return res;
	}
	
	/**
	 * Records a successful card swipe: orderid, two model strings and the date text, with the same
	 * transaction and return rules as insertShopCert.
	 */
	public synchronized boolean insertTradeSwipSuc(String orderid, String model1, String model2, String tradedate) {
		boolean res = false;
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			
			this.encryptedDb.beginTransaction();
			
			try{
				ContentValues values = new ContentValues();
				values.put(swipSucOrderIdColumn, orderid);
				values.put(swipSucModel1Column, model1);
				values.put(swipSucModel2Column, model2);
				values.put(swipSucDateColumn, tradedate);
				this.encryptedDb.insert(swipSucTable, null, values);
				if (!AppData.isRelease) {
					LogUtil2.log(context, "刷卡交易：" + orderid + "成功写入到数据库");
				}
				res = true;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			this.encryptedDb.setTransactionSuccessful();
			
			this.encryptedDb.endTransaction();
			
			this.encryptedDb.close();
			
		} else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			try{
				ContentValues values = new ContentValues();
				values.put(swipSucOrderIdColumn, orderid);
				values.put(swipSucModel1Column, model1);
				values.put(swipSucModel2Column, model2);
				values.put(swipSucDateColumn, tradedate);
				this.plainDb.insert(swipSucTable, null, values);
				// This log runs whatever AppData.isRelease is, unlike the encrypted branch.
				LogUtil2.log(context, "刷卡交易：" + orderid + "成功写入到数据库");
				res = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.plainDb.close();
		}
		return res;
	}
	
	
	/**
	 * Returns cert_content of the last row for userName, or null when no row matches. Reads go
	 * through getWritableDatabase, as in every method here.
	 */
	public synchronized String queryShopCert(String userName) {
		String tempstr = null;
		String querySql = "";
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			querySql = "select " + shopCertUserNameColumn + "," + shopCertContentColumn + " from "
					+ shopCertTable + " where " + shopCertUserNameColumn + "=?;";
					
			Cursor queryCursor = this.encryptedDb.rawQuery(querySql, new String[] { String.valueOf(userName) });
		    
			queryCursor.getCount();
			
			// moveToLast returns false on an empty cursor, so the body runs only when a row
			// matches, and break leaves after the first successful read.
			while (queryCursor.moveToLast()){
				try {
					tempstr =  queryCursor.getString(queryCursor.getColumnIndex(shopCertContentColumn));
					break;
				}catch (Exception e) {
					continue;
				}
			}
			queryCursor.close();
			this.encryptedDb.close();
		}else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			// Hashed to match what insertShopCert stores in this file; if MD5 is unavailable the
			// raw name is queried and a hashed row won't match.
			try {
				userName = Crypto.md5(userName);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			querySql = "select " + shopCertUserNameColumn + "," + shopCertContentColumn + " from "
					+ shopCertTable + " where " + shopCertUserNameColumn + "=?;";
					
			Cursor queryCursor = this.plainDb.rawQuery(querySql, new String[] { String.valueOf(userName) });
		    
			queryCursor.getCount();
			
			while (queryCursor.moveToLast()){
				try {
					tempstr =  queryCursor.getString(queryCursor.getColumnIndex(shopCertContentColumn));
					break;
				}catch (Exception e) {
					continue;
				}
			}
			queryCursor.close();
			this.plainDb.close();
		}
		return tempstr;
	}
	
	/**
	 * Empties table_shop_cert in the current file only; the other file is left as it is.
	 */
	public synchronized void deleteShopCerts() {
		String querySql = "";
		if (AppData.useSqlCipher) {
			try {
				encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
				querySql = "DELETE FROM " + shopCertTable + ";";
				encryptedDb.execSQL(querySql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.encryptedDb.close();
		}else {
			try {
				this.plainDb = this.plainHelper.getWritableDatabase();
				querySql = "DELETE FROM " + shopCertTable + ";";
				this.plainDb.execSQL(querySql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.plainDb.close();
		}
	}
	
	/**
	 * Builds a TradeDbInfoModel from the last swipe-success row for orderid, or returns null when
	 * there is none.
	 */
	public synchronized TradeDbInfoModel queryTradeSwipSuc(String orderid) {
		TradeDbInfoModel tdim = null;
		String querySql = "";
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			querySql = "select " + swipSucOrderIdColumn + "," + swipSucModel1Column + "," + swipSucModel2Column 
					+ "," + swipSucDateColumn
					+ " from "
					+ swipSucTable + " where " + swipSucOrderIdColumn + "=?;";
					
			Cursor queryCursor = this.encryptedDb.rawQuery(querySql, new String[] { String.valueOf(orderid) });
		    
			queryCursor.getCount();
			
			while (queryCursor.moveToLast()){
				try {
					tdim = new TradeDbInfoModel();
					tdim.setOrderid(queryCursor.getString(queryCursor.getColumnIndex(swipSucOrderIdColumn)));
					tdim.setModel1(queryCursor.getString(queryCursor.getColumnIndex(swipSucModel1Column)));
					tdim.setModel2(queryCursor.getString(queryCursor.getColumnIndex(swipSucModel2Column)));
					tdim.setDate(queryCursor.getString(queryCursor.getColumnIndex(swipSucDateColumn)));
					break;
				}catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			queryCursor.close();
			this.encryptedDb.close();
		}else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			
			querySql = "select " + swipSucOrderIdColumn + "," + swipSucModel1Column + "," + swipSucModel2Column 
					+ "," + swipSucDateColumn
					+ " from "
					+ swipSucTable + " where " + swipSucOrderIdColumn + "=?;";
					
			Cursor queryCursor = this.plainDb.rawQuery(querySql, new String[] { String.valueOf(orderid) });
		    
			queryCursor.getCount();
			
			while (queryCursor.moveToLast()){
				try {
					tdim = new TradeDbInfoModel();
					tdim.setOrderid(queryCursor.getString(queryCursor.getColumnIndex(swipSucOrderIdColumn)));
					tdim.setModel1(queryCursor.getString(queryCursor.getColumnIndex(swipSucModel1Column)));
					tdim.setModel2(queryCursor.getString(queryCursor.getColumnIndex(swipSucModel2Column)));
					tdim.setDate(queryCursor.getString(queryCursor.getColumnIndex(swipSucDateColumn)));
					break;
				}catch (Exception e) {
					continue;
				}
			}
			queryCursor.close();
			this.plainDb.close();
		}
		return tdim;
	}
	
	
	/**
	 * Empties trade_info_table in the current file; the debug log is gated by AppData.isRelease
	 * only in the encrypted branch.
	 */
	public synchronized void deleteAllTradeInfo() {
		String querySql = "";
		if (AppData.useSqlCipher) {
			try {
				encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
				querySql = "DELETE FROM " + tradeInfoTable + ";";
				encryptedDb.execSQL(querySql);
				if (!AppData.isRelease) {
					Logger.logDebug("", "delete all trade info");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.encryptedDb.close();
		}else {
			try {
				this.plainDb = this.plainHelper.getWritableDatabase();
				querySql = "DELETE FROM " + tradeInfoTable + ";";
				this.plainDb.execSQL(querySql);
				Logger.logDebug("", "delete all trade info");
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.plainDb.close();
		}
	}
	
	/**
	 * Returns the last trade row with this voucher number as a RealTradeModel, or null. Column 0
	 * is the NULL literal, so a row ('x', '12.00', '000042') yields model null, amount "12.00" and
	 * voucher "000042".
	 */
	public synchronized RealTradeModel queryTrade (String voucherNo) {
		RealTradeModel tmp = null;
		String querySql = "";
		if (AppData.useSqlCipher) {
			this.encryptedDb = this.encryptedHelper.getWritableDatabase(AppData.dbPassword);
			// the model column is selected as a NULL literal
			querySql = "select null," + amountColumn + "," + voucherNoColumn 
					+ " from "
					+ tradeTable + " where " + voucherNoColumn + "=?;";
					
			Cursor queryCursor = this.encryptedDb.rawQuery(querySql, new String[] { String.valueOf(voucherNo) });
		    
			queryCursor.getCount();
			
			
			while (queryCursor.moveToLast()){
				try {
					tmp = new RealTradeModel();
					tmp.setModel(queryCursor.getString(0));
					tmp.setAmount(queryCursor.getString(1));
					tmp.setVocherno(queryCursor.getString(2));
					break;
				}catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
			queryCursor.close();
			this.encryptedDb.close();
		}else {
			this.plainDb = this.plainHelper.getWritableDatabase();
			
			querySql = "select null," + amountColumn + "," + voucherNoColumn 
					+ " from "
					+ tradeTable + " where " + voucherNoColumn + "=?;";
					
			Cursor queryCursor = this.plainDb.rawQuery(querySql, new String[] { String.valueOf(voucherNo) });
		    
			queryCursor.getCount();
			
			
			while (queryCursor.moveToLast()){
				try {
					tmp = new RealTradeModel();
					tmp.setModel(queryCursor.getString(0));
					tmp.setAmount(queryCursor.getString(1));
					tmp.setVocherno(queryCursor.getString(2));
					break;
				}catch (Exception e) {
					continue;
				}
			}
			queryCursor.close();
			this.plainDb.close();
		}
		return tmp;
	}
}
