/*
 * Keeps known devices in the device table of devices.db through a lazily built singleton. The
 * singleton holds one DeviceDbHelper and a shared db handle, which each method refetches from the
 * helper before use. Inserts are keyed by MAC address, and default status lives as tags in
 * isDefault, with local used whenever ScreenUtil.isEmpty reports a tag empty. setDefaultDevice,
 * clearDefault and makeFirstDefault edit the tags through appendDefaultName and removeDefaultName;
 * listDevices, getDefaultDevice and isDefaultFor read them back.
 */
package com.brilavo.smartphonepos.devices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceStore {
	private static DeviceStore instance;
	private Context context;
	private SQLiteDatabase db;
	private DeviceDbHelper dbHelper;

	/**
	 * Opens the database eagerly, so the first getInstance call creates or upgrades devices.db.
	 */
	private DeviceStore(Context context){
		this.context = context;

		dbHelper = new DeviceDbHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public static DeviceStore getInstance(){
		if(instance == null){
			instance = new DeviceStore(AppData.getInstance());
		}
		return instance;
	}

	/**
	 * Returns -2 without writing when any row already has this address; otherwise it returns
	 * insert's row id, which is -1 if SQLite rejects the row. A non-default device gets an empty
	 * isDefault rather than null, so readers calling contains on it get a string.
	 */
	private long insertDevice(String name, String macAddress, String sn, String deviceType, String connectType, boolean isDefault, String tag){
		if(ScreenUtil.isEmpty(tag))
			tag = "local";

		db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery("select * from device where address=?",new String[]{macAddress});
		boolean exists = cursor.moveToNext();
		cursor.close();
		if(exists)
			return -2L;

		ContentValues value = new ContentValues();
		value.put("device_name", name==null?"":name);
	 	value.put("address", macAddress);
	 	value.put("type", connectType);
	 	value.put("deviceType", deviceType);
	 	value.put("sn", sn);
	 	value.put("isDefault", isDefault?tag:"");
		return db.insert("device", null, value);
	}

	/**
	 * Sets one column to newValue on rows where key equals value. key and field are placed into
	 * the SQL text unbound, so they must be column names; value and newValue are bound.
	 */
	private void updateDeviceField(String key, String value, String field, String newValue){
		db = dbHelper.getWritableDatabase();
		ContentValues value_ = new ContentValues();
		value_.put(field, newValue);
		db.update("device", value_, key + " = ? ",new String[]{value});
	}

	// isDefault holds a comma-separated list of the tags a device is default for
	private String appendDefaultName(String value, String newName){
		// Example: an empty value with newName local gives local, and print with local gives
		// print,local. A tag that is already present is appended again.
		StringBuilder builder = new StringBuilder(value);
		if(ScreenUtil.isEmpty(value))
			builder.append(newName);
		else
			builder.append("," + newName);
		return builder.toString();
	}

	/**
	 * Rebuilds the list without any section exactly equal to tag, and valueChanged counts kept
	 * sections so commas go only between them. Example: a,local,b with tag local gives a,b, and
	 * local alone gives an empty string.
	 */
	private String removeDefaultName(String value, String tag){
		if(ScreenUtil.isEmpty(value))
			return "";
		StringBuilder builder = new StringBuilder();
		String[] sections = value.split(",");
		int valueChanged = 0;
		for(int i = 0, arrayLen = sections.length; i < arrayLen; i++){
			String section = sections[i];
			if(!section.equals(tag)){
				if(valueChanged >= 1)
					builder.append(",");
				builder.append(section);
				valueChanged++;
			}
		}
		return builder.toString();
	}

	public long addDevice(DeviceProfile deviceProfile){
		return this.addDevice(deviceProfile.getDeviceName(), deviceProfile.getMacAddress(),deviceProfile.getDeviceSn(), deviceProfile.getConnectType(), deviceProfile.getDeviceType());
	}

	public long addDevice(String name, String macAddress, String sn, com.brilavo.smartphonepos.storage.DeviceType connectType, com.brilavo.smartphonepos.storage.PosModel deviceType) {
		return this.addDevice(name, macAddress, sn, connectType, deviceType, false);
	}

	public long addDevice(String name, String macAddress, String sn, com.brilavo.smartphonepos.storage.DeviceType connectType, com.brilavo.smartphonepos.storage.PosModel deviceType, boolean isDefault) {
		return this.addDevice(name, macAddress, sn, connectType, deviceType, isDefault, "local");
	}

	/**
	 * A null deviceType is stored as UNKONW. Any connectType other than AUDIO is stored as
	 * "bluetooth".
	 */
	public long addDevice(String name, String macAddress, String sn, com.brilavo.smartphonepos.storage.DeviceType connectType, com.brilavo.smartphonepos.storage.PosModel deviceType, boolean isDefault, String tag) {
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		// Enums are stored by name so readers can restore them with PosModel.valueOf.
		return this.insertDevice(name, macAddress, sn, deviceType==null?com.brilavo.smartphonepos.storage.PosModel.UNKONW.name():deviceType.name(), connectType == com.brilavo.smartphonepos.storage.DeviceType.AUDIO?"audio":"bluetooth", isDefault, tag);
	}

	/**
	 * Closes the shared handle; later calls still work because each method gets the database from
	 * the helper again, which reopens it.
	 */
	public void close(){
		db.close();
	}

	public void setDefaultDevice(int deviceIndex) {
		this.setDefaultDevice(deviceIndex, "local");
	}

	/**
	 * Makes one device the only holder of tag: the tag is first stripped from every device, then
	 * appended to the target row's list. Example: with device 3 holding local and device 5 holding
	 * print, setDefaultDevice(5, local) leaves 3 empty and 5 as print,local. If no row has that
	 * _id, the tag is still cleared everywhere.
	 */
	public void setDefaultDevice(int deviceIndex, String tag) {
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		db = dbHelper.getWritableDatabase();
		this.clearDefault(tag);

		String sql = "select * from device where _id=" + deviceIndex;
		Cursor cursor = db.rawQuery(sql, null);
		String oldTag = "";
		if(cursor.moveToNext()) {
			oldTag = cursor.getString(cursor.getColumnIndex("isDefault"));
		}
		cursor.close();
		String sql_ = "update device set isDefault=? where _id=" + deviceIndex;
		db.execSQL(sql_, new Object[]{this.appendDefaultName(oldTag, tag)});
	}

	/**
	 * If the handle reports closed, a fresh helper's database is used; every row with that address
	 * is deleted.
	 */
	public void removeDevice(String deviceMacAddress) {
		db = dbHelper.getWritableDatabase();
		String[] where = new String[1];
		where[0] = deviceMacAddress;
		if(!db.isOpen())
			db = new DeviceDbHelper(context).getWritableDatabase();
		db.delete("device", "address = ? ", where);
	}

	/**
	 * Only the first row with this address is examined. Its list is split on commas and must hold
	 * forWhat as a whole section, so an empty list returns false.
	 */
	public boolean isDefaultFor(String macAddress, String forWhat) {
		if(ScreenUtil.isEmpty(forWhat))
			forWhat = "local";
		db = dbHelper.getReadableDatabase();
		String sql = "select * from device where address=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(macAddress)});
		boolean flag = false;
		while(cursor.moveToNext()) {
			int voucherColumnIndex = cursor.getColumnIndex("isDefault");
			String isDefaultValue = cursor.getString(voucherColumnIndex);
			if(ScreenUtil.isEmpty(isDefaultValue))
				break;
			String[] sections = isDefaultValue.split(",");
			for(int i = 0; i < sections.length; ++i) {
				if(sections[i].equals(forWhat)) {
					flag = true;
					break;
				}
			}
			break;
		}
		cursor.close();
		return flag;
	}

	public List<DeviceProfile> listDevices(){
		return listDevices("local");
	}

	/**
	 * Builds one profile per row. Default status is a substring test of tag against the whole
	 * isDefault text, not the per-section match of isDefaultFor. Any type other than audio,
	 * including null, maps to BLUETOOTH.
	 */
	public List<DeviceProfile> listDevices(String tag){
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		Cursor cursor = queryAll();
		List<DeviceProfile> deviceItems = new ArrayList<DeviceProfile>();
		int addressIndex = cursor.getColumnIndex("address");
		int deviceNameIndex = cursor.getColumnIndex("device_name");
		int typeIndex = cursor.getColumnIndex("type");
		int isDefaultIndex = cursor.getColumnIndex("isDefault");
		// queryAll returns its cursor past the last row, so it must be moved back before reading.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DeviceProfile deviceProfile = new DeviceProfile();
			deviceProfile.setConnectType("audio".equals(cursor.getString(typeIndex))?com.brilavo.smartphonepos.storage.DeviceType.AUDIO: com.brilavo.smartphonepos.storage.DeviceType.BLUETOOTH);
			deviceProfile.setDefault(cursor.getString(isDefaultIndex).contains(tag));
			deviceProfile.setMacAddress(cursor.getString(addressIndex));
			deviceProfile.setDeviceName(cursor.getString(deviceNameIndex));
			deviceProfile.setDeviceId(cursor.getInt(cursor.getColumnIndex("_id")));
			deviceProfile.setDeviceSn(cursor.getString(cursor.getColumnIndex("sn")));
			deviceProfile.setDeviceType(com.brilavo.smartphonepos.storage.PosModel.valueOf(cursor.getString(cursor.getColumnIndex("deviceType"))));
			deviceItems.add(deviceProfile);
			cursor.moveToNext();
		}
		cursor.close();
		return deviceItems;
	}

	public DeviceProfile getDefaultDevice() {
		return getDefaultDevice("local");
	}

	/**
	 * Reads the first row whose isDefault text contains tag anywhere; with several matches only
	 * one is returned, and with none the result is null.
	 */
	public DeviceProfile getDefaultDevice(String tag) {
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		db = dbHelper.getWritableDatabase();
		String sql = "select * from device where isDefault like ?";
		Cursor cursor = db.rawQuery(sql, new String[]{"%" + tag + "%"});
		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		DeviceProfile deviceItem = new DeviceProfile();
		deviceItem.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
		deviceItem.setMacAddress(cursor.getString(cursor.getColumnIndex("address")));
		deviceItem.setDefault(cursor.getString(cursor.getColumnIndex("isDefault")).contains(tag));
		deviceItem.setConnectType("audio".equals(cursor.getString(cursor.getColumnIndex("type")))?com.brilavo.smartphonepos.storage.DeviceType.AUDIO: com.brilavo.smartphonepos.storage.DeviceType.BLUETOOTH);
		deviceItem.setDeviceId(cursor.getInt(cursor.getColumnIndex("_id")));
		deviceItem.setDeviceSn(cursor.getString(cursor.getColumnIndex("sn")));
		deviceItem.setDeviceType(com.brilavo.smartphonepos.storage.PosModel.valueOf(cursor.getString(cursor.getColumnIndex("deviceType"))));
		cursor.close();
		return deviceItem;
	}

	public boolean isDefault(String macAddress) {
		return isDefaultFor(macAddress, "local");
	}

	/**
	 * Steps through every row and returns the cursor left after the last one; the caller must
	 * close it.
	 */
	public Cursor queryAll() {
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from device", null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				cursor.moveToNext();
			}
		}
		return cursor;
	}

	/**
	 * Finds candidate rows with a LIKE pattern around tag, then rewrites each list without the
	 * exact tag section, keeping other tags.
	 */
	public void clearDefault(String tag) {
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		db = dbHelper.getWritableDatabase();
		String sql = "select * from device where isDefault like ?";
		Cursor cursor = db.rawQuery(sql, new String[]{"%" + tag + "%"});
		int idIndex = cursor.getColumnIndex("_id");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String addr = cursor.getString(cursor.getColumnIndex("isDefault"));
			this.updateDeviceField("_id", cursor.getString(idIndex), "isDefault", this.removeDefaultName(addr, tag));
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void makeFirstDefault() {
		this.makeFirstDefault("local");
	}

	/**
	 * Adds tag to the lowest-_id device without clearing it elsewhere, so several devices can
	 * share it afterwards; an empty table is left unchanged.
	 */
	public void makeFirstDefault(String tag) {
		if(ScreenUtil.isEmpty(tag))
			tag = "local";
		db = dbHelper.getWritableDatabase();
		String sql = "select * from device order by _id asc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String sql_ = "update device set isDefault=? where _id=" + id;
			db.execSQL(sql_, new Object[]{this.appendDefaultName(cursor.getString(cursor.getColumnIndex("isDefault")), tag)});
		}
		cursor.close();
	}
}
