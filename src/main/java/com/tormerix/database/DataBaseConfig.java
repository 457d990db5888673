/*
 * Builds the database description by SAX-parsing the database.xml asset through TableHandler into
 * a DataBaseParams. Separately it records the configured table names in the private "tables_info"
 * SharedPreferences with backTables, and reads them back with getoldTables so an upgrade can
 * compare the saved layout with the new one.
 */
package com.tormerix.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.language.LanguageUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DataBaseConfig {
	private static final String TAG = "DataBaseConfig";
	private SharedPreferences tables;
	private SharedPreferences.Editor editor;
	/**
	 * Table i's name is stored under key "tables_" + i, and the count under "tables_num".
	 */
	private final static String TABLEINDEX = "tables_";
	private final static String TABLENUM = "tables_num";
	private Context context;

	public DataBaseConfig(Context context) {
		this.context = context;
		tables = context.getSharedPreferences("tables_info",
				Context.MODE_PRIVATE);
		editor = tables.edit();
	}

	/** 备份表结构 */
	public void backTables(List<TableConfig> tableList) {
		Log.d(TAG, "保存老数据库结构");
		// A null or empty list writes nothing, so the previously saved names stay; a shorter list
		// overwrites the count and leaves higher-index keys unread. Example: saving 3 tables then
		// 2 leaves tables_2 in storage, but getoldTables reads only tables_0 and tables_1.
		if (tableList != null && tableList.size() > 0) {
			Log.d(TAG, "保存老数据库结构");
			editor.putInt(TABLENUM, tableList.size());
			for (int i = 0; i < tableList.size(); i++) {
				editor.putString(TABLEINDEX + i,
						tableList.get(i).getTableName());
			}
		}
		editor.commit();
	}

	/** 获取已经建立的表结构 */
	public List<String> getoldTables() {
		List<String> oldtables = new ArrayList<String>();
		// Before any backTables call the count defaults to 0 and the list is empty; a missing name
		// key reads as "unknow".
		int tableNum = tables.getInt(TABLENUM, 0);
		for (int i = 0; i < tableNum; i++) {
			oldtables.add(tables.getString(TABLEINDEX + i, "unknow"));
		}
		return oldtables;
	}

	/**
	 * 读取database.xml文件生成数据库结构
	 * 
	 * @return DataBaseParams
	 */
	public DataBaseParams readDatabaseTable() {
		Log.d(TAG, "readDatabaseTable");
		DataBaseParams dbParams = new DataBaseParams();
		InputStream inputStream;
		try {
			inputStream = context.getResources().getAssets()
					.open("database.xml");
			TableHandler tableHandler = new TableHandler();
			SAXParserFactory factory = null;
			SAXParser parser = null;
			XMLReader xmlReader = null;

			factory = SAXParserFactory.newInstance();
			parser = factory.newSAXParser();
			xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(tableHandler);
			xmlReader.parse(new InputSource(new InputStreamReader(inputStream,
					"UTF-8")));

			dbParams.setDatabase_name(tableHandler.getDatabaseName());
			dbParams.setVersion(tableHandler.getVersion());
			dbParams.setDefault_table(tableHandler.getDefaultTable());
			dbParams.setmTableList(tableHandler.getTables());
			inputStream.close();
			return dbParams;
		} catch (Exception e) {
			e.printStackTrace();
			throw new BwDatabaseException(LanguageUtils.getInstanse()
					.getLanguageString("读取数据库tables出错", 
							"Error reading database tables"));
		}
	}
}
