/*
 * Retries an image lookup for an ImageLoadThread whose url was already being loaded. It reads the
 * shared soft-reference cache first, then the copy on disk. Any decoded bitmap is cached again,
 * and the result, even null, is sent to the thread's handler as message 0.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;

class CacheLoadTask implements Runnable {

	@Override
	public void run() {
		Bitmap bitmap = null;
		synchronized (task.cache) {
			if (task.cache.containsKey(task.url)) {
				// The map holds SoftReference values, so get() yields null once the collector has
				// reclaimed the bitmap, and the disk lookup below runs.
				bitmap = (Bitmap) ((SoftReference) task.cache.get(task.url)).get();
			}
		}
		if (bitmap == null) {
			String ext = task.url.substring(task.url.lastIndexOf(".") + 1, task.url.length());
			if (ext != null) {
				String name = FileUtils.md5(task.url, false);
				// Mode 0 is the external path under ".download/", mode 1 the internal files
				// directory; mode 1 is tried only when the first file is absent.
				String filepath = FileUtils.buildFilePath(name, ext, task.owner.context, 0);
				File tryFile = new File(filepath);
				if (!tryFile.exists()) {
					filepath = FileUtils.buildFilePath(name, ext, task.owner.context, 1);
					tryFile = new File(filepath);
				}
				bitmap = FileUtils.decodeSampledBitmap(filepath, task.width, task.height, true);
				// A file that exists but cannot be decoded is removed
				if (tryFile.exists() && bitmap == null) {
					FileUtils.deleteFile(filepath);
				}
			}
		}
		if (bitmap != null) {
			synchronized (task.cache) {
				task.cache.put(task.url, new SoftReference<Bitmap>(bitmap));
			}
		}
		Message msg = task.handler.obtainMessage(0, bitmap);
		task.handler.sendMessage(msg);						
	}

	final ImageLoadThread task;
	CacheLoadTask(ImageLoadThread theTask) {
		task = theTask;
	}
	
}
