/*
 * Downloads an image into the disk cache file named by the MD5 of its URL, then decodes that file
 * scaled toward maxWidth by maxHeight through the loader, offers it to the memory cache and posts
 * it to the handler as message 1. ImageLoader2.display starts it on a new thread for a forced load
 * when the disk copy is missing or fails to decode; an exception is only printed and posts
 * nothing.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.brilavo.smartphonepos.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask implements Runnable {
	final Handler handler;
    final String url;
    final ImageLoader2 loader;
    final int maxHeight;
    final int maxWidth;

    ImageDownloadTask(ImageLoader2 loader, String url, int maxWidth,
			int maxHeight, Handler handler) {
		this.loader = loader;
		this.url = url;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.handler = handler;
	}

	public void run() {
		URL u;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(20000);
			conn.setDoInput(true);
			is = conn.getInputStream();
			File file = new File(FileUtils.imageCacheDir
					+ ScreenUtil.md5(url));
			// An earlier file for this URL is deleted so the download starts from an empty file.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			// Closing before decoding makes sure every byte is on disk; the finally block repeats
			// the closes for paths an exception cut short.
			if (fos != null) {
				fos.flush();
				fos.close();
			}
			if (is != null)
				is.close();
			conn.disconnect();
			Bitmap bitmap = this.loader.loadBitmap(FileUtils.imageCacheDir
					+ ScreenUtil.md5(url), maxWidth, maxHeight);

			loader.cacheBitmap(url, bitmap);
			handler.sendMessage(handler.obtainMessage(1, bitmap));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (conn != null)
				conn.disconnect();
		}
	}
}
