/*
 * Opens devices.db at version 2 with a single device table; any version change drops that table
 * and rebuilds it empty, losing saved devices.
 */
package com.brilavo.smartphonepos.devices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDbHelper extends SQLiteOpenHelper {

	public DeviceDbHelper(Context context) {
		super(context, "devices.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DeviceStore writes deviceType as a PosModel name and type as audio or bluetooth.
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY,"
				+ "device_name TEXT, address TEXT," + "type TEXT,isDefault TEXT,deviceType TEXT,sn TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS device");
		onCreate(db);
	}

}
