/*
 * Creates and upgrades the SQLite tables described by a DataBaseParams. SQLiteOpenHelper calls
 * onCreate for a new database and onUpgrade when the params version is above the stored one.
 * onCreate builds every configured table and records the names through DataBaseConfig. onUpgrade
 * compares those recorded names with the configured tables: it drops removed ones, creates new
 * ones, and migrates each kept table by renaming it to a _temp copy, recreating it and copying
 * matching columns back, then records the new list.
 */
package com.tormerix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DataBaseHelper";
	private DataBaseParams params = null;
	private DataBaseConfig config = null;
	private List<TableConfig> tableconfig = null;

	/**
	 * Only this constructor sets params, config and tableconfig, which onCreate and onUpgrade use;
	 * the four-argument one leaves them null.
	 */
	public DataBaseHelper(Context context, DataBaseParams params,
			DataBaseConfig config) {
		this(context, params.getDatabase_name(), null, params.getVersion());
		this.params = params;
		this.config = config;
		tableconfig = params.getmTableList();
	}

	/**
	 * @param context
	 *            最好就是用ApplicationContext的Context
	 * @param name
	 *            等于数据库完整名称
	 * @param cursorFactory
	 *            null
	 * @param version
	 *            版本号
	 */
	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, name, cursorFactory, version);
		Log.e(TAG, "实例化数据库:name = " + name + " version = " + version);
	}

	/**
	 * 建表sqlite创建表
	 * 
	 * @param db
	 *            数据库实例
	 * @param Tb
	 *            TableConfig 数据库表实体
	 */
	private void createTable(SQLiteDatabase db, TableConfig Tb) {
		Log.d(TAG, "createTable");
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		String name = Tb.getTableName();
		Log.d(TAG, "tableName = " + name);
		Log.d(TAG, "primaryKey = " + Tb.getTablePrimaryKey());
		List<TableConfig.FieldDetail> fDetail = Tb.getTableFileds();
		sb.append(name);
		sb.append("(");// create table((XXXtable)(
		// The first field always becomes the integer autoincrement primary key and every other
		// field is TEXT, whatever getTablePrimaryKey holds; fields id, name, age give "create
		// table if not exists T(id integer primary key autoincrement,name TEXT,age TEXT)".
		for (int i = 0; i < fDetail.size(); i++) {
			if (i == 0) {
				sb.append(fDetail.get(i).name
						+ " integer primary key autoincrement,");
			} else {
				if (i == (fDetail.size() - 1))// 最后一个字段没有,
				{
					sb.append(fDetail.get(i).name + " TEXT)");
				} else {
					sb.append(fDetail.get(i).name + " TEXT,");
				}
			}

		}

		Log.d(TAG, "" + sb.toString());
		db.execSQL(sb.toString());
	}

	/**
	 * 删除表
	 * 
	 * @param db
	 * @param tableName
	 */
	public void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("drop table if exists " + tableName);
	}

	/**
	 * 首次创建数据库时触发，建表后保存表结构
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		List<TableConfig> tableBeanList = params.getmTableList();
		if (tableBeanList != null) {
			for (TableConfig Tb : tableBeanList) {
				Log.d(TAG, "createTable....");
				createTable(db, Tb);
			}
			// Recording the names lets a later onUpgrade tell which tables already exist.
			config.backTables(tableconfig);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.d(TAG, "onOpen");
		super.onOpen(db);
	}

	/**
	 * 数据库升级，自带事务
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		Log.d(TAG, "old version = " + oldVersion + " new version = "
				+ newVersion);
		List<TableConfig> tb = new ArrayList<TableConfig>();
		// 通过操作 oldTables和tables的比较来完成数据库的新建
		List<String> oldtables = config.getoldTables();
		List<String> newTables = new ArrayList<String>();
		for (int i = 0; i < tableconfig.size(); i++) {
			newTables.add(tableconfig.get(i).getTableName());
		}
		Log.d(TAG, "比对新老数据库结构...");
		// Kept tables are collected in tb for migration; tables recorded but no longer configured
		// are dropped with their data.
		if (oldtables.size() != 0) {
			for (int i = 0; i < oldtables.size(); i++) {
				Log.d(TAG, "老数据库名称 = " + oldtables.get(i));
				if (!newTables.contains(oldtables.get(i))) {
					Log.d(TAG, "新数据库不包含此老数据库，删除");
					dropTable(db, oldtables.get(i));
					continue;
				} else {
					// 相同的数据库结构应认为用户不需要重新创建TABLE 但是前提是各个字段的类型不能被改变
					// 包含这个数据库是考虑到数据库升级如果字段也变动了就要考虑老数据库是否需要保存，合并
					tb.add(tableconfig.get(newTables.indexOf(oldtables.get(i))));
					continue;
				}
			}
		}
		for (TableConfig Tb : tableconfig) {
			Log.d(TAG, "新数据库名称 = " + Tb.getTableName());
			// If nothing was recorded, oldtables is empty, so every configured table goes through
			// "create table if not exists" and none is migrated.
			if (!oldtables.contains(Tb.getTableName())) {
				Log.d(TAG, "老数据库不包含此新数据库，创建");
				createTable(db, Tb);
			}
		}

		// 数据库迁移
		for (TableConfig Tb : tb) {
			db.beginTransaction();
			// 先获取到老数据表中的数据
			List<String> oldColumName = new ArrayList<String>();
			String tableName = Tb.getTableName();
			// The query is run only to read the current column names; its cursor is closed before
			// the table is renamed.
			Cursor cursor = db.rawQuery("select * from " + tableName, null);

			String[] ctbColumName = cursor.getColumnNames();
			cursor.close();
			for (String s : ctbColumName) {
				oldColumName.add(s);
			}
			// 把旧表名修改为临时表名
			db.execSQL("alter table " + tableName + " rename to "
					+ tableName + "_temp");
			// 创建新数据表
			createTable(db, Tb);

			// 然后比较老数据表和新数据表 相同的字段名把字段拼接到sql语句中执行
			List<String> newColumName = Tb.getColumsName();

			// 先遍历新表 遍历老表
			StringBuilder sb = new StringBuilder();
			sb.append("insert into " + tableName + " select ");
			// The insert names no target columns, so the select list follows getColumsName's order
			// and must match the new table's column order. Old (id, name) and new (id, name,
			// phone) give "insert into T select id, name, '' from T_temp".
			for (String newC : newColumName) {
				if (oldColumName.contains(newC)) {
					sb.append(newC + ", ");
				}else{
					sb.append("'', ");//如果是新加的字段补上空字符串
				}
			}
			// 把临时表中的数据插入新表
			String temp = sb.toString();
			// substring drops the trailing ", " left after the last column.
			String sql = temp.substring(0, temp.length() - 2) + " from "
					+ tableName + "_temp";
			Log.d(TAG, "数据库迁移 sql = " + sql);
			db.execSQL(sql);

			// 最后删除临时老数据表
			dropTable(db, tableName + "_temp");
			// Marking success before endTransaction commits this table's rename, copy and drop
			// together.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// 缓存新数据库结构
		config.backTables(tableconfig);
	}

}
