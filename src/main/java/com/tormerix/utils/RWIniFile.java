package com.tormerix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * key=value record files of the EMV flow: the reversal data and the IC script results.
 */
public class RWIniFile {

	public static final String REVERSE_FILE = "/data/data/com.android.cuppos_aidl/reverse.dat";
	public static final String SCRIPT_FILE = "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat";

	private static Properties load(String path) {
		File f = new File(path);
		if (!f.exists()) return null;
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
			return p;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean put(String path, String key, String value) {
		Properties p = load(path);
		if (p == null) p = new Properties();
		p.setProperty(key, value == null ? "" : value);
		File f = new File(path);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** All records of the file at path, or null when there is none. */
	public static HashMap<String, String> getOrgSendData(String path) {
		Properties p = load(path);
		if (p == null) return null;
		HashMap<String, String> map = new HashMap<String, String>();
		for (String k : p.stringPropertyNames()) map.put(k, p.getProperty(k));
		return map;
	}

	public static boolean AddItemToReverseFile(String key, String value) {
		return put(REVERSE_FILE, key, value);
	}

	public static boolean AddItemToICScriptResultFile(String key, String value) {
		return put(SCRIPT_FILE, key, value);
	}

	/** Replaces key in the record file at path (index names the record; the file keeps one). */
	public static boolean updateOfflineRecord(int index, String path, String key, String value) {
		return put(path, key, value);
	}
}
