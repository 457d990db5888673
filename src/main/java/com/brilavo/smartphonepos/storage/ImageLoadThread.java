/*
 * Loads one url in the background. Unless ImageLoader.isLoading reports the url in progress, it
 * looks for a downloaded copy on external then internal storage, decodes it within width by
 * height, and otherwise downloads it when the owner is enabled. The bitmap, possibly null, is
 * cached as a soft reference and sent to the handler as message 0; a busy url instead schedules a
 * CacheLoadTask on the owner's handler.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

class ImageLoadThread extends Thread {
	
	final ImageLoader owner;
	final String url;
	final int width;
	final int height;
	final HashMap cache;
	final Handler handler;
	
	ImageLoadThread(ImageLoader theOwner, String theUrl, int theWidth, int theHeight, HashMap theCache, Handler theHandler) {
		owner = theOwner;
		url = theUrl;
		width = theWidth;
		height = theHeight;
		cache = theCache;
		handler = theHandler;
	}

	@Override
	public void run() {
		if (!ImageLoader.isLoading(url)) {
			Bitmap bitmap = null;
			try {
				String name = FileUtils.md5(url, false);
				// The name is the 16-character md5 of the url; mode 0 resolves under external
				// "download/", mode 1 under the internal files directory.
				String filepath = FileUtils.resolveDownloadPathWithMode(name, owner.context, 0);
				File tryFile = new File(filepath);
				if (!tryFile.exists()) {
					filepath = FileUtils.resolveDownloadPathWithMode(name, owner.context, 1);
					tryFile = new File(filepath);
				}
				bitmap = FileUtils.decodeSampledBitmap(filepath, width, height, true);
				// A file that exists but cannot be decoded is removed
				if (tryFile.exists() && bitmap == null) {
					FileUtils.deleteFile(filepath);
				}
				if (bitmap == null) {
					if (owner.enabled) {
						bitmap = ImageLoader.downloadBitmap(url, owner.context, width, height);
					}								
				}						
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			} catch (Exception ex) {
				System.gc();
				ex.printStackTrace();
			}					
			if (bitmap != null) {
				// Other loader threads and the main thread put into the same map.
				synchronized (cache) {
					cache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
			Message msg = handler.obtainMessage(0, bitmap);
			handler.sendMessage(msg);														
		} else {
			// Retry from the local cache later while the url is still in progress
			owner.handler.postDelayed(new CacheLoadTask(this), 3000L);
		}						
	}

}
