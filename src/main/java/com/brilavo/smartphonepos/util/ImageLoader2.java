/*
 * Loads images for ImageViews from a URL-keyed memory LRU cache, a disk cache or the network.
 * display returns a cached bitmap at once; on a miss with AppData.imageCacheMode 1 it decodes the
 * file named by the URL's MD5 in FileUtils.imageCacheDir and, if that gives null and force is set,
 * starts an ImageDownloadTask thread, while any other mode starts a BitmapFetchTask thread. Those
 * tasks store results through cacheBitmap and pass them to an ImageLoadHandler built for the view.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.ImgSize;
import com.brilavo.smartphonepos.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader2 {
	/**
	 * Shared static fields; every constructor call replaces them with empty collections.
	 */
	public static HashMap<String, SoftReference<Drawable>> drawableCache;
	public static HashMap<String, SoftReference<Bitmap>> bitmapCache;
	public static HashMap<String, SoftReference<ImgSize>> sizeCache;
	public static List<SoftReference<Bitmap>> recentBitmaps;

	/**
	 * Keyed by image URL; its bound is a third of the VM's maximum heap in bytes, with entry
	 * sizing left to BitmapLruCache.
	 */
	private LruCache<String, Bitmap> memoryCache;

	public ImageLoader2() {
		drawableCache = new HashMap();
		bitmapCache = new HashMap();
		recentBitmaps = new ArrayList();
		sizeCache = new HashMap();

		// When a plain file sits at the directory path it is only deleted, so the directory is
		// created on a later construction.
		File f = new File(FileUtils.rootDir);
		if (!f.exists()) {
			if (!f.mkdir()) {
				try {
					throw new IOException("mkdir failed");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (f.isFile()) {
			f.delete();
		}

		File f2 = new File(FileUtils.imageCacheDir);
		if (!f2.exists()) {
			if (!f2.mkdir()) {
				try {
					throw new IOException("mkdir failed");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (f2.isFile()) {
			f2.delete();
		}

		int memClass = (int) (Runtime.getRuntime().maxMemory() / 3);
		memoryCache = new BitmapLruCache(this, memClass);
	}

	/**
	 * Returns 1 unless both source sides exceed the request; otherwise the larger rounded ratio,
	 * e.g. 1000x900 for 400x300 gives max(round 2.5 = 3, 3) = 3.
	 */
	private int computeSampleSize(BitmapFactory.Options paramOptions,
			int width, int height) {
		int n = 1;
		int i = paramOptions.outWidth;
		int j = paramOptions.outHeight;

		if ((i <= 0) || (j <= 0) || (i <= width) || (j <= height))
			return n;

		float f = (float) i / width;
		float f2 = (float) j / height;
		return Math.max(Math.round(f), Math.round(f2));
	}

	private Bitmap getCachedBitmap(String paramString) {
		Bitmap bitmap;
		bitmap = memoryCache.get(paramString);
		return bitmap;
	}

	Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		Bitmap bitmap = decodeFile(path, reqWidth, reqHeight, 0);
		return bitmap;
	}

	private Bitmap decodeFile(String filePath, int reqWidth, int reqHeight,
			int quality) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		Logger.logInfo("imgLoading", reqHeight + "   " + reqWidth);
		// Only positive sizes on both sides scale the decode; the shorter display overloads pass
		// 0, 0 and so decode at full size.
		if ((reqWidth > 0) && (reqHeight > 0)) {
			opts.inSampleSize = computeSampleSize(opts, reqWidth, reqHeight);

			// 微调图片高度(完整显示非强行裁剪)
			int sizeWidth = (int) (opts.outWidth / (float) opts.outHeight * reqHeight);

			opts.outHeight = reqHeight;
			opts.outWidth = sizeWidth;
		}

		Logger.logInfo("imgLoadingOk", opts.outHeight + "   " + opts.outWidth);
		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			System.gc();
			localOutOfMemoryError.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * A URL already cached keeps its first bitmap, and null is never stored.
	 */
	final void cacheBitmap(String url, Bitmap bitmap) {
		if ((getCachedBitmap(url) == null) && (bitmap != null))
			memoryCache.put(url, bitmap);
	}

	public Bitmap display(String url, ImageView imageView, int defaultResId,
			boolean force) {

		return display(url, imageView, defaultResId, force, 0, 0);
	}

	public Bitmap display(String url, ImageView imageView, int defaultResId,
			boolean force, int reqWidth, int reqHeight) {
		return display(url, imageView, defaultResId, force, reqWidth,
				reqHeight, null);
	}

	/**
	 * 展示图片
	 */
	public Bitmap display(String url, ImageView imageView, int defaultResId,
			boolean force, int reqWidth, int reqHeight,
			BitmapCallback callback) {
		if ((url == null) || (imageView == null))
			return null;

		Bitmap cachedBitmap = null;
		ImageLoadHandler handler;
		cachedBitmap = getCachedBitmap(url);
		// A recycled cached bitmap counts as a miss.
		if ((cachedBitmap == null) || (cachedBitmap.isRecycled())) {
			handler = new ImageLoadHandler(this, imageView, defaultResId, callback);
			Thread localThread;
			// Mode 1 decodes the disk copy on the caller's thread, so only this path can return a
			// freshly loaded bitmap; a background load returns null here and delivers later
			// through the handler.
			if (AppData.imageCacheMode == 1) {
				cachedBitmap = loadBitmap(FileUtils.imageCacheDir
						+ ScreenUtil.md5(url), reqWidth, reqHeight);

				if (null != cachedBitmap) {
					cacheBitmap(url, cachedBitmap);
				} else if (force) {
					localThread = new Thread(new ImageDownloadTask(this, url,
							reqWidth, reqHeight, handler));
					localThread.start();
				}
			} else {
				localThread = new Thread(new BitmapFetchTask(this, url, handler));
				localThread.start();
			}
		}
		return cachedBitmap;
	}

	public static abstract interface BitmapCallback {
		public abstract void onBitmapReady(Bitmap paramBitmap, int paramInt);
	}
}
