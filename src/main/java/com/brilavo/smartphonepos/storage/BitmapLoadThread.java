/*
 * Background worker that finds the bitmap for one url: it reads the disk file under two candidate
 * paths, downloads when the loader allows fallback, stores any result in the shared soft-reference
 * cache and messages the caller's handler. The memory cache is not read here, since loadInto has
 * already checked it. If the static loading list shows the url already downloading, it does no
 * loading itself and has the loader's main handler run a BitmapLoadRunnable for this task three
 * seconds later.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

class BitmapLoadThread extends Thread {
    final ImageLoader2 loader;
    final HashMap cache;
    final Handler handler;
    final int height;
    final String url;
    final int width;

    BitmapLoadThread(ImageLoader2 loader, String u, int w, int h, HashMap c, Handler h2) {
        this.loader = loader;
        this.url = u;
        this.width = w;
        this.height = h;
        this.cache = c;
        this.handler = h2;
    }

    @Override
    public void run() {
        // isLoading reports true only while downloadBitmap has the url marked, from its start
        // until its finally block.
        if (!ImageLoader2.isLoading(this.url)) {
            Bitmap bmp = null;
            try {
                String format_file = "";
                String file_url = this.url;
                try {
                    if (file_url.indexOf(".png") != -1 || file_url.indexOf(".jpg") != -1) {
                        // Same rule as the retry runnable: empty unless the url contains .png or
                        // .jpg.
                        format_file = file_url.substring(file_url.lastIndexOf(".") + 1, file_url.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String file_name = FileUtils.md5(file_url, false);
                String url_pic = FileUtils.buildFilePath(file_name, format_file, ImageLoader2.context, 0);
                File file = new File(url_pic);
                if (!file.exists()) {
                    url_pic = FileUtils.buildFilePath(file_name, format_file, ImageLoader2.context, 1);
                    file = new File(url_pic);
                }
                bmp = FileUtils.decodeSampledBitmap(url_pic, this.width, this.height, true);
                if (file.exists() && bmp == null) {
                    FileUtils.deleteFile(url_pic);
                }
                // Downloads only when the disk gave nothing and the loader allows fallback; an
                // instance from getInstance always does.
                if (bmp == null && this.loader.fallbackEnabled) {
                    bmp = ImageLoader2.downloadBitmap(this.url, ImageLoader2.context, this.width, this.height);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                System.gc();
                e.printStackTrace();
            }
            if (bmp != null) {
                // Other loader threads and the main thread put into the same map.
                synchronized (this.cache) {
                    this.cache.put(this.url, new SoftReference(bmp));
                }
            }
            // Returning here keeps the delayed retry below from also being scheduled.
            this.handler.sendMessage(this.handler.obtainMessage(0, bmp));
            return;
        }
        // Another download of the same url is running; retry from the cache later
        this.loader.mainHandler.postDelayed(new BitmapLoadRunnable(this), 3000L);
    }
}
