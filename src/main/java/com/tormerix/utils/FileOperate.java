/*
 * Streams one asset into dirPath/fileName in 4 KB chunks, creating the folder first and returning
 * true or false instead of throwing.
 */
package com.tormerix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a file from the app's assets to a folder on storage.
 */
public class FileOperate {

	public static boolean copyFileToSD(Context context, String assetName, String dirPath, String fileName) {
		File dir = new File(dirPath);
		// If the folder still does not exist, opening the output stream throws IOException and the
		// method returns false; an existing file is truncated and overwritten.
		if (!dir.exists()) dir.mkdirs();
		try (InputStream in = context.getAssets().open(assetName);
				FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
