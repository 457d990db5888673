/*
 * Caches point-of-sale trade data in a local SQLite database with five tables: result trades,
 * cancelled trades, a trade record table, trades waiting to be submitted, and coupon app info. The
 * constructor picks one backend, plain Android SQLite or an SQLCipher-encrypted file, from
 * useEnc() and builds only that helper. Every public data method opens a writable handle from that
 * helper, runs one insert, update, delete or query, and closes the handle before returning, so no
 * connection outlives a call. The data methods are synchronized on the instance, so calls from
 * different threads run one at a time. The encrypted branch passes AppData.dbPassword on every
 * open, and close() drops the helper, so it must be the last call made on an instance.
 */
package com.brilavo.smartphonepos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ResultOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteOpenHelper;

public class TradeCacheDao {
    /**
     * Plain and encrypted data are kept in two separate files, so rows written in one mode cannot
     * be seen from the other mode.
     */
    private final String dbPlainName = "posResult.db";
    private final String dbCipherName = "posResult_encode.db";
	/**
	 * useEnc() combines this with AppData.useSqlCipher. It starts false and is not reassigned
	 * anywhere in this class, so as written every call takes the plain-database branch.
	 */
	private boolean encEnable = false;
	/**
	 * Passed to both helpers. When a file on disk holds a lower version, onUpgrade drops all five
	 * tables and recreates them, so raising this number discards every cached row.
	 */
	private final int DATABASE_VERSION = 3;
	/**
	 * Used only to build the chosen open helper in the constructor.
	 */
	private Context mContext = null;
	
	private final String TABLE_RESULTTRADE = "resulttrade";
	private final String COL_MODEL1 = "model1";
	/**
	 * Spelled "orderid" here, while the trade, submitTrade and coupon tables use "order_Id". The
	 * resulttrade SQL must therefore keep using this constant, not COL_ORDERID_TRADE.
	 */
	private final String COL_ORDERID = "orderid";
	private final String COL_VOUCHERNO= "voucherNo";
	
	/**
	 * canceltrade has no order column. Its rows are found and deleted by voucherNo alone.
	 */
	private final String TABLE_CANCELTRADE = "canceltrade";
	
	/**
	 * Every column is NOT NULL with an empty-string default, so a column left out of the
	 * ContentValues is stored as ''. An explicit null value fails the constraint instead, and
	 * SQLiteDatabase.insert() reports that by returning -1 rather than throwing, so no row is
	 * stored.
	 */
	private final String CREATE_TABLE_RESULT_TRADE_SQL = "create table " + TABLE_RESULTTRADE + " ("
		+ COL_MODEL1 + "              varchar(200)         not null default '',"
		+ COL_ORDERID + "              varchar(200)         not null default '',"
		+ COL_VOUCHERNO + "              varchar(200)         not null default ''"
		+ ")";
	
	private final String CREATE_TABLE_CANCEL_TRADE_SQL = "create table " + TABLE_CANCELTRADE + " ("
			+ COL_MODEL1 + "              varchar(200)         not null default '',"
			+ COL_VOUCHERNO + "              varchar(200)         not null default ''"
			+ ")";

	private final String TABLE_TRADE = "trade";
	/**
	 * Holds the same "model1" string as COL_MODEL1, so all five tables share one name for the
	 * model column.
	 */
	private final String COL_MODEL = "model1";
	/**
	 * The update methods repeat this literal as "order_Id=?", so renaming the column means
	 * changing those where-clauses too.
	 */
	private final String COL_ORDERID_TRADE = "order_Id";
	private final String COL_MERCHAND_NO = "merchant_no";
	private final String COL_VOUCHERNO_TRADE = "voucherNo";
	private final String COL_TRADEAMT = "trade_amt";
	private final String COL_TRADEDATE = "trade_date";
	private final String COL_TYPE = "trade_type";
	private final String COL_REFUNDAMT = "refund_amt";
	private final String COL_SEND_STATE = "send_state";
	
	/**
	 * trade_date is the only column here that allows NULL and has no default. refund_amt defaults
	 * to the text '0', and trade_type is an integer column. SQLite ignores declared varchar
	 * lengths, so a 12-character voucher is stored whole despite varchar(10).
	 */
	private final String CREATE_TABLE_TRADE_SQL = "create table " + TABLE_TRADE + " ("
		+ COL_MODEL + "              varchar(300)         not null default '',"
		+ COL_ORDERID_TRADE + "              varchar(30)         not null default '',"
		+ COL_MERCHAND_NO + "              varchar(30)         not null default ''," + COL_VOUCHERNO_TRADE + " varchar(10) not null default '',"
		+ COL_TRADEAMT + " varchar(20) not null default '',"
		+ COL_TRADEDATE + " varchar(30)," + COL_TYPE + " integer not null default 0,"
		+ COL_REFUNDAMT + " varchar(10)  not null default '0'"
		+ ")";

	private final String TABLE_SUBMITTRADE = "submitTrade";
	
	/**
	 * No method in this class writes year1, month1 or day, so rows in submitTrade and
	 * couponAppInfoTable keep the default 0 in these columns.
	 */
	private final String COL_YEAR1 = "year1";
	private final String COL_MONTH1 = "month1";
	private final String COL_DAY = "day";
	
	/**
	 * Unlike trade, submitTrade has no trade_date or refund_amt column, so querySubmitTrades
	 * cannot fill those fields on its models.
	 */
	private final String CREATE_TABLE_SUBMITTRADE_SQL = "create table " + TABLE_SUBMITTRADE + " ("
		+ COL_MODEL + "              varchar(300)         not null default '',"
		+ COL_ORDERID_TRADE + "              varchar(30)         not null default '',"
		+ COL_MERCHAND_NO + "              varchar(30)         not null default ''," + COL_VOUCHERNO_TRADE + " varchar(10) not null default '',"
		+ COL_TRADEAMT + " varchar(20) not null default '',"
		+ COL_TYPE + " integer not null default 0,"
		+ COL_YEAR1 + "             integer         not null default 0,"
		+ COL_MONTH1 + "             integer         not null default 0,"
		+ COL_DAY + "             integer         not null default 0"
		+ ")";
	
	private final String TABLE_COUPONAPPINFO = "couponAppInfoTable";
	
	/**
	 * Has the same column set as submitTrade, but insertCouponInfo fills only model, order,
	 * merchant and amount. Voucher and type keep their defaults, '' and 0.
	 */
	private final String CREATE_TABLE_COUPONINFO_SQL = "create table " + TABLE_COUPONAPPINFO + " ("
		+ COL_MODEL + "              varchar(300)         not null default '',"
		+ COL_ORDERID_TRADE + "              varchar(30)         not null default '',"
		+ COL_MERCHAND_NO + "              varchar(30)         not null default ''," + COL_VOUCHERNO_TRADE + " varchar(10) not null default '',"
		+ COL_TRADEAMT + " varchar(20) not null default '',"
		+ COL_TYPE + " integer not null default 0,"
		+ COL_YEAR1 + "             integer         not null default 0,"
		+ COL_MONTH1 + "             integer         not null default 0,"
		+ COL_DAY + "             integer         not null default 0"
		+ ")";
	
	/**
	 * dbPlain and dbCipher hold only the handle of the call in progress. Each method reassigns one
	 * of them on entry and closes it before returning. Only the helper for the chosen mode is ever
	 * non-null.
	 */
	private  SQLiteDatabase dbPlain = null;
	private  net.sqlcipher.database.SQLiteDatabase dbCipher = null;
	private PlainOpenHelper plainHelper = null;
	private EncryptedOpenHelper cipherHelper = null;
	
	
	/**
	 * This is re-read on every call, but the constructor builds only one helper.
	 * AppData.useSqlCipher must therefore keep the value it had when this object was created, or
	 * the branch taken later finds its helper null.
	 */
	private boolean useEnc()
	{
		//只有全局开关和本实例开关都打开时才使用加密数据库
		if(AppData.useSqlCipher&&this.encEnable) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Database files are not opened here: the framework helpers open or create the file on the
	 * first getWritableDatabase() call, which happens in the first data method that runs.
	 */
	public TradeCacheDao(Context _context)
	{
		this.mContext = _context;
		// The mode is fixed here. Later calls re-evaluate useEnc() but can only use the helper
		// built at this point.
		if(this.useEnc())
		{
			cipherHelper = new EncryptedOpenHelper(this.mContext);
		}
		else
		{
			plainHelper = new PlainOpenHelper(this.mContext);
		}
	}

	/**
	 * Framework helper for the plain file. It runs onCreate when the file is new and onUpgrade
	 * when the stored version is below DATABASE_VERSION.
	 */
	private class PlainOpenHelper extends android.database.sqlite.SQLiteOpenHelper
	{
		PlainOpenHelper(Context context)
		{
			// The null factory selects the default cursor type; the file name and version are
			// shared with the encrypted helper through the outer fields.
			super(context, TradeCacheDao.this.dbPlainName, null, TradeCacheDao.this.DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the file has no schema yet, or after onUpgrade has dropped the
			// tables. It creates all five tables in one pass.
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_RESULT_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_CANCEL_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_SUBMITTRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_COUPONINFO_SQL);
		}
		
		/**
		 * Each DROP has its own try, so a failure on one table is printed and the remaining drops
		 * still run before onCreate rebuilds the schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_RESULTTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_CANCELTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_TRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_SUBMITTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_COUPONAPPINFO);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Recreates the schema empty. For example, moving a file from version 2 to 3 leaves
			// every table present but with no rows.
			onCreate(db);
		}
	}

	/**
	 * SQLCipher's helper has the same lifecycle as the framework one, but the password is supplied
	 * on each getWritableDatabase call, not in the constructor.
	 */
	private class EncryptedOpenHelper extends SQLiteOpenHelper
	{
		EncryptedOpenHelper(Context context)
		{
			// Opens posResult_encode.db under the same version number, so both files are upgraded
			// by the same drop-and-recreate rule.
			super(context, TradeCacheDao.this.dbCipherName, null, TradeCacheDao.this.DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(net.sqlcipher.database.SQLiteDatabase db)
		{
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_RESULT_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_CANCEL_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_TRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_SUBMITTRADE_SQL);
			db.execSQL(TradeCacheDao.this.CREATE_TABLE_COUPONINFO_SQL);
		}
		
		/**
		 * Mirrors the plain onUpgrade: five independent drops, then onCreate, and all cached rows
		 * are lost.
		 */
		@Override
		public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion)
		{
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_RESULTTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_CANCELTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_TRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_SUBMITTRADE);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				db.execSQL("DROP TABLE IF EXISTS " + TradeCacheDao.this.TABLE_COUPONAPPINFO);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			onCreate(db);
		}
	}
	
	
	
	/*=================resultTrade======================*/
	public synchronized void insertResultTrade(String model1,String order,String voucher)
	{
		// Stores one row linking a model string to an order and a voucher. No uniqueness is
		// enforced, so inserting the same order twice leaves two rows; deleteResultTrade later
		// removes both.
		if(this.useEnc())
		{
			// Every call opens the encrypted file with AppData.dbPassword, so that value must be
			// set before any data method runs.
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL1, model1);
				cv.put(COL_ORDERID, order);
				cv.put(COL_VOUCHERNO, voucher);
				dbCipher.insert(TABLE_RESULTTRADE, null, cv);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			// The transaction is marked successful after the try block, so it commits whether or
			// not the insert threw; a failed insert simply leaves nothing to commit.
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			// This branch uses no explicit transaction. A single insert runs in SQLite's own
			// implicit transaction.
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL1, model1);
				cv.put(COL_ORDERID, order);
				cv.put(COL_VOUCHERNO, voucher);
				dbPlain.insert(TABLE_RESULTTRADE, null, cv);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
		
	public synchronized void deleteResultTrade(String order)
	{
		// Removes every resulttrade row whose orderid equals the argument. String.valueOf turns a
		// null order into the text "null", so only rows holding that literal would match.
		if(this.useEnc())
		{
			try
			{
				dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
				String sql = "DELETE FROM " + TABLE_RESULTTRADE + " WHERE "+COL_ORDERID+" = ?;";
				dbCipher.execSQL(sql, new Object[]{String.valueOf(order)});
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			// The handle is closed outside the try, so it is released whether or not the delete
			// threw.
			dbCipher.close();
		}
		else
		{
			try
			{
				dbPlain = plainHelper.getWritableDatabase();
				String sql = "DELETE FROM " + TABLE_RESULTTRADE + " WHERE "+COL_ORDERID+" = ?;";
				dbPlain.execSQL(sql, new Object[]{String.valueOf(order)});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	/*=================resultTrade======================*/
	
	/*=================cancelResult======================*/
	public synchronized void insertCancelTrade(String model1,String voucher)
	{
		// Adds one cancelled-trade row keyed by voucher. Neither branch wraps the insert in an
		// explicit transaction.
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL1, model1);
				cv.put(COL_VOUCHERNO, voucher);
				dbCipher.insert(TABLE_CANCELTRADE, null, cv);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL1, model1);
				cv.put(COL_VOUCHERNO, voucher);
				dbPlain.insert(TABLE_CANCELTRADE, null, cv);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}

	public synchronized void deleteCancelTrade(String voucher)
	{
		// Deletes all canceltrade rows with this voucher number, including duplicates.
		if(this.useEnc())
		{
			try
			{
				dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
				String sql = "DELETE FROM " + TABLE_CANCELTRADE + " WHERE "+COL_VOUCHERNO+" = ?;";
				dbCipher.execSQL(sql, new Object[]{String.valueOf(voucher)});
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.close();
		}
		else
		{
			try
			{
				dbPlain = plainHelper.getWritableDatabase();
				String sql = "DELETE FROM " + TABLE_CANCELTRADE + " WHERE "+COL_VOUCHERNO+" = ?;";
				dbPlain.execSQL(sql, new Object[]{String.valueOf(voucher)});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}

	/**
	 * Returns every cancelled trade with no filter and no ORDER BY, so row order is whatever
	 * SQLite yields. An empty table gives an empty list, never null.
	 */
	public synchronized List<ResultOrderModel> queryCancelTrades()
	{
		String sql = "select "+COL_MODEL1+","+COL_VOUCHERNO+" from " + TABLE_CANCELTRADE + " ;";
		List<ResultOrderModel> list = new ArrayList<ResultOrderModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, null);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					// A row that throws while being read is skipped without any log, and the loop
					// goes on to the next row.
					ResultOrderModel m = new ResultOrderModel();
					m.setModel(cursor.getString(0));
					m.setVoucherno(cursor.getString(1));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, null);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					ResultOrderModel m = new ResultOrderModel();
					m.setModel(cursor.getString(0));
					m.setVoucherno(cursor.getString(1));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	/*=================cancelResult======================*/
	
	
	/*=================submitTrade======================*/
	public synchronized void insertSubmitTrade(String _model,String _order,String _merId,String _amt,String _type)
	{
		// Queues a trade for submission. _type arrives as text, but COL_TYPE has integer affinity,
		// so "2" is stored as the integer 2, while a non-numeric string is kept as text.
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				cv.put(COL_TYPE, _type);
				dbCipher.insert(TABLE_SUBMITTRADE, null, cv);
				// In the encrypted branch, debug output is written only when AppData.logOff is
				// false.
				if(!AppData.logOff)
				{
					ScreenUtil.logDebug("insertSyncTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId);
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				cv.put(COL_TYPE, _type);
				dbPlain.insert(TABLE_SUBMITTRADE, null, cv);
				// Unlike the encrypted branch, this branch logs without checking AppData.logOff.
				ScreenUtil.logDebug("insertSyncTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	
	/**查询submitTrade表中的交易
	 * @param _merchantNo 商户编号
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> querySubmitTrades(String _merchantNo)
	{
		// Selects the six stored submitTrade fields in a fixed order; the reader below relies on
		// that order by using column indexes 0 to 5.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+","+COL_VOUCHERNO_TRADE+","+COL_TRADEAMT+","
				+COL_TYPE
				+" from " + TABLE_SUBMITTRADE
				+" where "+COL_MERCHAND_NO+"=? ;";
		// A null merchant number becomes the text "null", which matches only rows holding that
		// literal.
		String[] args = new String[]{String.valueOf(_merchantNo)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					// getString on the integer type column returns its text form, so a stored 2
					// comes back as "2".
					m.setType(cursor.getString(5));
					list.add(m);
				} catch(Exception e)
				{
					// Here a bad row is printed and skipped; the plain branch below skips bad rows
					// silently.
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setType(cursor.getString(5));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	
	/**
	 * Removes queued submissions by order_Id. All rows sharing that order go, and a missing order
	 * is not an error.
	 */
	public synchronized void deleteSubmitTrade(String _order)
	{
		if(this.useEnc())
		{
			try
			{
				dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
				String sql = "DELETE FROM " + TABLE_SUBMITTRADE + " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbCipher.execSQL(sql, new Object[]{String.valueOf(_order)});
				if(!AppData.logOff)
				{
					Logger.logDebug("", "deleteSyncTradeData Key="+_order+"   tradeRes:ok");
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.close();
		}
		else
		{
			try
			{
				dbPlain = plainHelper.getWritableDatabase();
				String sql = "DELETE FROM " + TABLE_SUBMITTRADE + " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbPlain.execSQL(sql, new Object[]{String.valueOf(_order)});
				Logger.logDebug("", "deleteSyncTradeData Key="+_order+"   tradeRes:ok");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	/*=================submitTrade======================*/
	
	
	/*=================couponAppInfoTable======================*/
	public synchronized void insertCouponInfo(String _model,String _order,String _merId,String _amt)
	{
		// Stores coupon info without voucher or type, which default to '' and 0. The insert is
		// wrapped in a transaction in the encrypted branch only.
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				
				dbCipher.insert(TABLE_COUPONAPPINFO, null, cv);
				if(!AppData.logOff)
				{
					// Both the screen log and the logger receive the fields, but only when
					// AppData.logOff is false; the plain branch logs these unconditionally.
					ScreenUtil.logDebug("insertCouponAppInfoTable", "orderId:"+_order+"  merId:"+_merId);
					Logger.logDebug("insertCouponAppInfoTable", _model+"   "+_order+"   "+_merId+"   "+_amt);
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				dbPlain.insert(TABLE_COUPONAPPINFO, null, cv);
				ScreenUtil.logDebug("insertCouponAppInfoTable", "orderId:"+_order+"  merId:"+_merId);
				Logger.logDebug("insertCouponAppInfoTable", _model+"   "+_order+"   "+_merId+"   "+_amt);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	/**
	 * Deletes coupon rows by order_Id. A failure is printed and also written through
	 * ImageFileUtil.writeLog, with "err" for the encrypted branch and "err2" for the plain branch,
	 * so the log shows which path failed.
	 */
	public synchronized  void deleteCouponInfo(String _order)
	{
		if(this.useEnc())
		{
			try
			{
				dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
				String sql = "DELETE FROM " + TABLE_COUPONAPPINFO 
						+ " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbCipher.execSQL(sql, new Object[]{String.valueOf(_order)});
				if(!AppData.logOff)
				{
					Logger.logDebug("deleteCouponInfoData count", "tradeRes:ok");
				}
			} catch(Exception e)
			{
				e.printStackTrace();
				ImageFileUtil.writeLog("", "err = "+e.getMessage());
			}
			dbCipher.close();
		}
		else
		{
			try
			{
				dbPlain = plainHelper.getWritableDatabase();
				String sql = "DELETE FROM " + TABLE_COUPONAPPINFO
						+ " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbPlain.execSQL(sql, new Object[]{String.valueOf(_order)});
				Logger.logDebug("deleteCouponInfoData count", "tradeRes:ok");
			} catch (Exception e)
			{
				e.printStackTrace();
				ImageFileUtil.writeLog("", "err2 = "+e.getMessage());
			}
			dbPlain.close();
		}
	}
	
	/**
	 * @param _merchantNo 商户编号
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> queryCouponInfo(String _merchantNo)
	{
		// Reads only four columns, so the returned models leave their voucher and type fields
		// unset. Rows are filtered by merchant and returned in no defined order.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO
				+","+COL_TRADEAMT
				+" from " + TABLE_COUPONAPPINFO
				+" where "+COL_MERCHAND_NO+"=? ;";
		String[] args = new String[]{String.valueOf(_merchantNo)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			// getCount() here feeds a log line that is written in both branches regardless of
			// AppData.logOff.
			Logger.logDebug("queryCouponInfoData count", ""+cursor.getCount());
			
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setAmt(cursor.getString(3));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			Logger.logDebug("queryCouponInfoData count", ""+cursor.getCount());
			
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setAmt(cursor.getString(3));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	/*=================couponAppInfoTable======================*/
	
	
	/*=================tradeRecord======================*/
	public synchronized void insertTrade(String _model,String _order,String _voucher,String _merId,String _amt,String _date,String _type)
	{
		// Adds a record to the trade table. A null voucher is replaced with "" to meet the NOT
		// NULL constraint, while a null date is stored as NULL because trade_date allows it.
		// refund_amt is not set and starts as '0'.
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				cv.put(COL_TRADEDATE, _date);
				cv.put(COL_TYPE, _type);
				// Without this substitution, a missing voucher would make the row violate NOT NULL
				// and the insert would fail.
				cv.put(COL_VOUCHERNO_TRADE, _voucher == null ? "" : _voucher);
				dbCipher.insert(TABLE_TRADE, null, cv);
				if(!AppData.logOff)
				{
					ScreenUtil.logDebug("insertTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId+"   amt:"+_amt);
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				cv.put(COL_TRADEDATE, _date);
				cv.put(COL_TYPE, _type);
				cv.put(COL_VOUCHERNO_TRADE, _voucher == null ? "" : _voucher);
				dbPlain.insert(TABLE_TRADE, null, cv);
				ScreenUtil.logDebug("insertTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId+"   amt:"+_amt);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	
	/**
	 * Rewrites every trade row whose order_Id matches, so this is not an upsert and a missing
	 * order changes nothing. Model, merchant, amount and type are always overwritten. Date and
	 * voucher change only when non-null; for example,
	 * updateTrade(m,"A1",null,mer,"5","20240101","2") sets type 2 and a new date but keeps A1's
	 * voucher.
	 */
	public synchronized void updateTrade(String _model,String _order,String _voucher,String _merId,String _amt,String _date,String _type)
	{
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				// Writing order_Id back with the value used in the where-clause leaves the key
				// unchanged.
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				if(_date!=null)
				{
					cv.put(COL_TRADEDATE, _date);
				}
				cv.put(COL_TYPE, _type);
				if(_voucher!=null)
				{
					cv.put(COL_VOUCHERNO_TRADE,_voucher);
				}
				// The where-clause matches exactly, so if two rows share the order, both are
				// updated.
				dbCipher.update(TABLE_TRADE, cv, "order_Id=?", new String[]{_order});
				if(!AppData.logOff)
				{
					ScreenUtil.logDebug("updateTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId+"   amt:"+_amt+"   type:"+_type);
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_MODEL, _model);
				cv.put(COL_ORDERID_TRADE, _order);
				cv.put(COL_MERCHAND_NO, _merId);
				cv.put(COL_TRADEAMT, _amt);
				if(_date!=null)
				{
					cv.put(COL_TRADEDATE, _date);
				}
				cv.put(COL_TYPE, _type);
				if(_voucher!=null)
				{
					cv.put(COL_VOUCHERNO_TRADE,_voucher);
				}
				dbPlain.update(TABLE_TRADE, cv, "order_Id=?", new String[]{_order});
				ScreenUtil.logDebug("updateTradeDataInMemory", "orderId:"+_order+"  merId:"+_merId+"   amt:"+_amt+"   type:"+_type);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	
	/**
	 * Returns true once the DELETE runs without an exception, even when no row matched. For
	 * example, deleteTrade("X") with no row for X still returns true; false means opening the file
	 * or running the statement threw.
	 */
	public synchronized  boolean deleteTrade(String _order)
	{
		boolean isSuc = false;
		if(this.useEnc())
		{
			try
			{
				dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
				String sql = "DELETE FROM " + TABLE_TRADE + " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbCipher.execSQL(sql, new Object[]{String.valueOf(_order)});
				if(!AppData.logOff)
				{
					Logger.logDebug("", "deleteTradeData Key="+_order+"   tradeRes:ok");
				}
				isSuc = true;
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.close();
		}
		else
		{
			try
			{
				dbPlain = plainHelper.getWritableDatabase();
				String sql = "DELETE FROM " + TABLE_TRADE + " WHERE "+COL_ORDERID_TRADE+" = ?;";
				dbPlain.execSQL(sql, new Object[]{String.valueOf(_order)});
				Logger.logDebug("", "deleteTradeData Key="+_order+"   tradeRes:ok");
				isSuc = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
		return isSuc;
	}

	/**
	 * Changes only refund_amt on rows with this order_Id and stores amt as text, for example
	 * "5.00". An unknown order updates nothing and raises no error.
	 */
	public synchronized  void updateRefundAmt(String orderId,String amt){
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			dbCipher.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_REFUNDAMT,amt);
				dbCipher.update(TABLE_TRADE, cv, "order_Id=?", new String[]{orderId});
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbCipher.setTransactionSuccessful();
			dbCipher.endTransaction();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(COL_REFUNDAMT,amt);
				dbPlain.update(TABLE_TRADE, cv, "order_Id=?", new String[]{orderId});
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			dbPlain.close();
		}
	}
	
	/**
	 * @param _orderId 订单号
	 * @param _merchantNo 商户编号
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> queryTradesLike(String _orderId,String _merchantNo)
	{
		// Substring search: '%' || ? || '%' means an _orderId of "123" matches "A1234" and "123".
		// An empty string matches every order of the merchant. Comparing the integer trade_type
		// with '1' and '2' works because SQLite converts the text literals to integers for a
		// column with integer affinity.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
				+" from " + TABLE_TRADE
				+" where "+COL_ORDERID_TRADE+" like '%' || ? || '%' and "+COL_MERCHAND_NO+"=?" +
				" and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) ;";
		String[] args = new String[]{String.valueOf(_orderId), String.valueOf(_merchantNo)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		// m is declared outside the loop, but a new model is created for each row, so the list
		// never holds the same object twice.
		TradeCacheModel m = null;
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					// Columns 0 to 4 are read by position and the rest by name; both refer to the
					// same columns because the select list fixes their order.
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain= plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	
	/**查询最后一条交易
	 * @param _merchantNo 商户编号
	 * @return 交易
	 */
	public synchronized TradeCacheModel queryLastTrade(String _merchantNo)
	{
		// Filters to types 1 and 2 for the merchant with no ORDER BY, so the last row is whichever
		// row SQLite returns last for this query, not necessarily the newest by trade_date.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
				+" from " + TABLE_TRADE
				+" where "+ COL_MERCHAND_NO+"=?" +
				" and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) ;";
		String[] args = new String[]{String.valueOf(_merchantNo)};
		TradeCacheModel m = null;
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			//读取最后一行，读取失败时重试
			while(cursor.moveToLast())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(cursor.getColumnIndex(COL_TRADEAMT)));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					break;
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain= plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToLast())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(cursor.getColumnIndex(COL_TRADEAMT)));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					break;
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbPlain.close();
		}
		return m;
	}
	
	/**其他类型交易
	 * @param _merchantNo 商户编号
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> queryTradesByOtherTypes(String _merchantNo)
	{
		// Lists the merchant's trades of types 3, 99 and 4, newest first by trade_date. Dates are
		// compared as text, and rows with a NULL date come last, because SQLite orders NULL below
		// every value.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
						+" from " + TABLE_TRADE
						+" where "+COL_MERCHAND_NO+"=?" +
						" and ( "+COL_TYPE+"='3' or "+COL_TYPE+"='99' or "+COL_TYPE+"='4' ) "
						+" order by "+COL_TRADEDATE+" desc ;";
		String[] args = new String[]{String.valueOf(_merchantNo)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					// Type is read by position 6, which is COL_TYPE's place in the select list;
					// reordering that list would change what this reads.
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain= plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	
	/**按类型查询交易
	 * @param _merchantNo 商户编号
	 * @param _type 0：类型1和2，1：类型1，2：类型2
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> queryTradesByType(String _merchantNo,int _type)
	{
		// _type must be 0, 1 or 2; only these values set typeCond, and typeCond is what makes the
		// query run. For example, 0 gives "( trade_type='1' or trade_type='2' )", while 2 gives
		// "trade_type='2'".
		String typeCond = null;
		if(_type == 0)
		{
			typeCond = " and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) ";
		}
		else if(_type == 1)
		{
			typeCond = " and "+COL_TYPE+"='1'";
		}
		else if(_type == 2)
		{
			typeCond = " and "+COL_TYPE+"='2'";
		}
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
						+" from " + TABLE_TRADE
						+" where "+COL_MERCHAND_NO+"=?" + typeCond
						+" order by "+COL_TRADEDATE+" desc ;";
		String[] args = new String[]{String.valueOf(_merchantNo)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = null;
			// The cursor is created only when a type condition was chosen above.
			if(typeCond != null)
			{
				cursor = dbCipher.rawQuery(sql, args);
			}
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = null;
			if(typeCond != null)
			{
				cursor = dbPlain.rawQuery(sql, args);
			}
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	
	/**查询交易列表（分页）
	 * @param _merchantNo 商户编号
	 * @param _rownum 要查询的数量
	 * @param _limit_offset 查询偏移量
	 * @return 交易列表
	 */
	public synchronized List<TradeCacheModel> queryTradesPage(String _merchantNo,String _rownum,String _limit_offset)
	{
		// One page of the merchant's type 1 and 2 trades, newest first. LIMIT and OFFSET are bound
		// as text, which SQLite accepts because it converts them losslessly to integers. For
		// example, _rownum "20" with _limit_offset "40" returns rows 41 to 60, the third page of
		// 20.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
						+" from " + TABLE_TRADE
						+" where "+COL_MERCHAND_NO+"=?" +
						" and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) " +
						" order by "+COL_TRADEDATE+" desc "+
						" Limit ? Offset ?;";
		// All three values go through String.valueOf, so a null row count or offset becomes
		// "null", which SQLite cannot use as an integer limit.
		String[] args = new String[]{String.valueOf(_merchantNo), String.valueOf(_rownum), String.valueOf(_limit_offset)};
		List<TradeCacheModel> list = new ArrayList<TradeCacheModel>();
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					TradeCacheModel m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(6));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
					list.add(m);
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return list;
	}
	
	/**根据订单号找交易
	 * @param _orderId 订单号
	 * @param _merchantNo 商户编号
	 * @return 交易信息
	 */
	public synchronized TradeCacheModel queryTradeByOrderId(String _orderId,String _merchantNo)
	{
		// Exact match on order and merchant, limited to types 1 and 2. If several rows match, each
		// overwrites m, so the row read last is returned; when none match, the result is null.
		String sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
				","+COL_VOUCHERNO_TRADE
				+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
				+" from " + TABLE_TRADE
				+" where "+COL_ORDERID_TRADE+"=? and "+COL_MERCHAND_NO+"=?" +
				" and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) ;";
		String[] args = new String[]{String.valueOf(_orderId), String.valueOf(_merchantNo)};
		TradeCacheModel m = null ;
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(4));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbPlain.close();
		}
		return m;
	}
	
	/**
	 * Same lookup as queryTradeByOrderId, but keyed on voucherNo. Because insertTrade stores a
	 * null voucher as "", passing "" returns one of the merchant's trades that were inserted
	 * without a voucher.
	 */
	public synchronized TradeCacheModel queryTradeByVoucherNo(String _voucher,String _merchantNo)
	{
		String sql = null;
		
		sql = "select "+COL_MODEL+","+COL_ORDERID_TRADE+","+COL_MERCHAND_NO+
						","+COL_VOUCHERNO_TRADE
						+","+COL_TRADEAMT+","+COL_TRADEDATE+","+COL_TYPE+","+COL_REFUNDAMT
						+" from " + TABLE_TRADE
						+" where "+COL_VOUCHERNO_TRADE+"=? and "+COL_MERCHAND_NO+"=?"
						+ " and ( "+COL_TYPE+"='1' or "+COL_TYPE+"='2' ) ;";
		String[] args = new String[]{String.valueOf(_voucher), String.valueOf(_merchantNo)};
		
		TradeCacheModel m = null;
		if(this.useEnc())
		{
			dbCipher = cipherHelper.getWritableDatabase(AppData.dbPassword);
			Cursor cursor = dbCipher.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(cursor.getColumnIndex(COL_TRADEAMT)));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			cursor.close();
			dbCipher.close();
		}
		else
		{
			dbPlain = plainHelper.getWritableDatabase();
			Cursor cursor = dbPlain.rawQuery(sql, args);
			cursor.getCount();
			while(cursor.moveToNext())
			{
				try
				{
					m = new TradeCacheModel();
					m.setTrade_model(cursor.getString(0));
					m.setOrder_id(cursor.getString(1));
					m.setMerchant_no(cursor.getString(2));
					m.setVocher_no(cursor.getString(3));
					m.setAmt(cursor.getString(cursor.getColumnIndex(COL_TRADEAMT)));
					m.setTradeDate(cursor.getString(cursor.getColumnIndex(COL_TRADEDATE)));
					m.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
					m.setRefundAmt(cursor.getString(cursor.getColumnIndex(COL_REFUNDAMT)));
				} catch(Exception e)
				{ }
			}
			cursor.close();
			dbPlain.close();
		}
		return m;
	}
	
	/**
	 * Closes and drops only the helper built in the constructor. This method is not synchronized,
	 * and afterwards every data method would dereference a null helper, so it has to be the last
	 * call. A second close() finds the helper null, and that exception is caught and printed.
	 */
	public void close(){
		try {
			if(this.useEnc()){
				this.cipherHelper.close();

				this.cipherHelper = null;
				// Clearing the handle as well keeps a reference to a closed database from being
				// left behind in the instance.
				this.dbCipher = null;
			}else{
				this.plainHelper.close();

				this.plainHelper = null;
				this.dbPlain = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/*=================tradeRecord======================*/
}
