/*
 * Runs on its own thread to download an image URL, decode the whole stream at full size, offer the
 * bitmap to the loader's memory cache and post it to the handler as message 1. A decode that
 * yields null still posts null; an exception is only printed and posts nothing.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapFetchTask implements Runnable {
	final String url;
	final ImageLoader2 loader;
	final Handler handler;

	BitmapFetchTask(ImageLoader2 loader, String url, Handler handler) {
		this.loader = loader;
		this.url = url;
		this.handler = handler;
	}

	public void run() {
		try {
			// Open the connection and decode the stream
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Only connecting is limited to 20 seconds; no read timeout is set.
			conn.setConnectTimeout(20000);
			conn.setDoInput(true);
			Bitmap bitmap;
			try {
				InputStream is = conn.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

			// Cache it
			loader.cacheBitmap(url, bitmap);
			// Hand the bitmap to the handler
			handler.sendMessage(handler.obtainMessage(1, bitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
