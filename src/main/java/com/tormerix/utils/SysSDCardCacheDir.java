package com.tormerix.utils;

import android.os.Environment;

import java.io.File;

/**
 * The folder on external storage where crash logs are written.
 */
public class SysSDCardCacheDir {

	/** The log folder, made if needed; null when external storage is not there. */
	public static File getLogDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
		File dir = new File(Environment.getExternalStorageDirectory(), "com.android.cuppos_aidl/log");
		if (!dir.exists() && !dir.mkdirs()) return null;
		return dir;
	}
}
