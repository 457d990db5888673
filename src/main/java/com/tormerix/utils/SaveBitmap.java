package com.tormerix.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap under the signature folder that the printer reads it back from.
 */
public class SaveBitmap {

	public static final String DIR = "/sdcard/com.android.cuppos_aidl/sign/sign/";

	public static boolean saveBmp(Bitmap bitmap, String fileName) {
		File dir = new File(DIR);
		if (!dir.exists()) dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
