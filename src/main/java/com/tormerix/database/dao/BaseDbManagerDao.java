/*
 * Abstract table access over the shared DataBaseManager singleton: init binds a table name and a
 * primary-key column, then insert, update, delete and query calls act on that table. Subclasses
 * supply the two row mappings: getContentValues turns a model into columns, and setData turns the
 * current cursor row into a model. Every operation except doSQL throws BwDatabaseException until
 * init has run. Any failure inside an operation is rethrown as BwDatabaseException carrying only
 * the original message.
 */
package com.tormerix.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.tormerix.database.DataBaseManager;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.database.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseDbManagerDao  implements BaseDao<BaseModel>{
private final static String TAG = "TransactionDataDao";

protected DataBaseManager manager;

/**
 * These defaults are replaced by init, and until then the init flag stops every checked operation
 * from using them.
 */
private String table_name="transaction_data";
private String primaryKey = "trace";
private boolean init = false;

	@Override
	public void deleteAll() {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			manager.deleteAll(table_name);
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}

	@Override
	public void deleteBy(String column) {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			// The key value is bound as a selection argument, so with primaryKey "trace" and
			// column "000123" the delete runs with "trace =?" and the argument "000123".
			manager.deleteData(table_name, primaryKey +" =?", new String[]{column});
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}

	/**
	 * Unlike the other operations, this one does not check init, and the statement goes to the
	 * manager unchanged.
	 */
	public void doSQL(String sql) {
		
		try {
			manager.execSQL(sql);
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}

	protected abstract ContentValues getContentValues(BaseModel object);

	/**
	 * Looks up the named column's index in the cursor and returns the current row's value as a
	 * string, logging the name, index and value first.
	 */
	protected String getNameByIndex(Cursor cursor, String name) {
		int index = cursor.getColumnIndex(name);
		Log.d(TAG, "name = "+name+" getColumnIndex = "+index+" value = "+ cursor.getString(index));
		return cursor.getString(index);
	}
	/**
	 *  对tableName,primaryKey初始化必须进行
	 * @param tableName				表
	 * @param primaryKey			主键,此主机查询和删除主键条件有用
	 */
	public void init(String tableName, String primaryKey){
		this.manager = DataBaseManager.getInstance();
		this.table_name = tableName;
		this.primaryKey = primaryKey;
		this.init = true;
	}
	@Override
	public void insert(BaseModel object) {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			manager.insertData(table_name, getContentValues(object));
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}

	@Override
	public void modifyBy(String column, BaseModel object) {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			manager.updataData(table_name, getContentValues(object), primaryKey +" =?", new String[]{column});
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}
	
	/**
	 *  按条件修改数据表
	 * @param where		条件字段
	 * @param value		条件字段值
	 * @param object	值对象
	 */
	public void modifyByCondition(String where, String value, BaseModel object){
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			// Here the column named by where takes the place of the primary key in the match, and
			// its value is still bound as an argument.
			manager.updataData(table_name, getContentValues(object), where +" =?", new String[]{value});
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}
	
	/**
	 *  按条件修改一列或者多列
	 * @param where			修改条件
	 * @param object		用于存入相应的列的ContentValues，<列名，值>
	 */
	public void modifyColum(String where, ContentValues object){
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		// where is a complete clause used as is, with no arguments bound, so any values in it must
		// already be written into the text.
		try {
			// 列的值以参数方式传入
			manager.updataData(table_name, object, where, null);
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}
	
	/**
	 *  按主键修改一个列
	 * @param where			主键值
	 * @param cloumName		列名
	 * @param cloumValue	设置列中的值
	 */
	public void modifyColum(String where, String cloumName, String cloumValue){
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		try {
			// 列值与主键值以参数方式传入
			ContentValues values = new ContentValues();
			values.put(cloumName, cloumValue);
			// String.valueOf turns a null key into the text "null" instead of passing null as the
			// argument.
			manager.updataData(table_name, values, primaryKey +" =?", new String[]{String.valueOf(where)});
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		}
	}
	
	@Override
	public List<BaseModel> queryAll() {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		
		List<BaseModel> trades = new ArrayList<BaseModel>();
		Cursor cursor = null;
		try {
			cursor = manager.queryAll(table_name);
			// With no rows the result is the empty list, which the settlement iterates.
			if(cursor == null || cursor.getCount() == 0){
				return trades;
			}
			// i walks cursor positions from 0, while m is the 1-based number used in the log.
			// Three rows are read at positions 0, 1 and 2 and logged as [1], [2] and [3].
			int i = 0;
			int m = 1;
			while (i < cursor.getCount()) {
				cursor.moveToPosition(i);
				BaseModel data = setData(cursor);
				Log.d(TAG , "查询到交易记录["+m+"]:"+ data.toString());
				trades.add(data);
				i++;
				m++;
			}

			cursor.close();

			return trades;
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}

	@Override
	public BaseModel queryBy(String column) {
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		Cursor cursor = null;
		// The key is inlined as a quoted literal, and doubling quotes turns O'B into 'O''B', so
		// with primaryKey trace the clause reads trace = 'O''B'.
		try {
			// 主键值中的单引号需转义
			cursor = manager.queryBy(table_name, primaryKey +" = "+ "'"+String.valueOf(column).replace("'", "''")+"'");
			// Returns null when no row matches.
			if(cursor == null || cursor.getCount() == 0){
				return null;
			}
			
			BaseModel data = setData(cursor);
			Log.d(TAG , "查询到单笔交易记录:"+ data.toString());
			cursor.close();
			return data;
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 *  按条件查询
	 * @param whereClause		查询条件
	 * @return
	 */
	public List<BaseModel> queryByCondition(String whereClause){
		if(!init){throw new BwDatabaseException("please init BaseDbManagerDao first!");}
		List<BaseModel> models = new ArrayList<BaseModel>();
		Cursor cursor = null;
		
		try {
			// whereClause is passed to the manager unchanged, so callers must write it complete,
			// with values already quoted.
			cursor = manager.queryBy(table_name , whereClause);
					if(cursor == null || cursor.getCount() == 0){
				// No rows yields null here, unlike queryAll, which returns an empty list, so
				// callers must check for null.
				return null;
			}
			//逐行读取
			for(int m = 0;m < cursor.getCount();m++){
				cursor.moveToPosition(m);
				BaseModel data = setData(cursor);
				models.add(data);
			}
					Log.d(TAG , "查询到" + models.size() + "笔交易记录:");
			for (int n = 0; n < models.size(); n++) {
				Log.d(TAG ,"第" + (n+1) + "笔交易数据:" + models.get(n).toString());
			}
			
			cursor.close();
		} catch (Exception e) {
			throw new BwDatabaseException(e.getMessage());
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
		return models;
	} 
	protected abstract BaseModel setData(Cursor cursor); 
}
