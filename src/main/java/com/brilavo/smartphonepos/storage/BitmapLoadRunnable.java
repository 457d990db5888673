/*
 * Retries one bitmap load from memory and disk only, with no network download, and reports the
 * result through the task's handler. BitmapLoadThread posts it with a delay when the same url is
 * already being downloaded, so by the time it runs the download may have written the file or
 * filled the cache. The task's cache map is shared with loader threads and the main thread.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.SoftReference;

class BitmapLoadRunnable implements Runnable {
    final BitmapLoadThread task;

    BitmapLoadRunnable(BitmapLoadThread bitmapLoadTask) {
        this.task = bitmapLoadTask;
    }

    @Override
    public void run() {
        Bitmap bmp = null;
        // The map is shared with other threads, so reads and writes both lock on it.
        synchronized (this.task.cache) {
            if (this.task.cache.containsKey(this.task.url)) {
                // A soft reference the collector has cleared yields null here, and the disk is
                // tried instead.
                bmp = (Bitmap) ((SoftReference) this.task.cache.get(this.task.url)).get();
            }
        }
        if (bmp == null) {
            String format_file = "";
            String file_url = this.task.url;
            try {
                // The extension is whatever follows the last dot, taken only when the url contains
                // .png or .jpg anywhere; for example c.jpg gives jpg, and otherwise it stays
                // empty.
                if (file_url.indexOf(".png") != -1 || file_url.indexOf(".jpg") != -1) {
                    format_file = file_url.substring(file_url.lastIndexOf(".") + 1, file_url.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (format_file != null) {
                String file_name = FileUtils.md5(file_url, false);
                // The file is looked up with location flag 0 first, then with flag 1 if nothing
                // exists there.
                String url_pic = FileUtils.buildFilePath(file_name, format_file, ImageLoader2.context, 0);
                File file = new File(url_pic);
                if (!file.exists()) {
                    url_pic = FileUtils.buildFilePath(file_name, format_file, ImageLoader2.context, 1);
                    file = new File(url_pic);
                }
                bmp = FileUtils.decodeSampledBitmap(url_pic, this.task.width, this.task.height, true);
                // An existing file that does not decode is deleted, so a later download is not
                // skipped because the file is present.
                if (file.exists() && bmp == null) {
                    FileUtils.deleteFile(url_pic);
                }
            }
        }
        if (bmp != null) {
            synchronized (this.task.cache) {
                this.task.cache.put(this.task.url, new SoftReference(bmp));
            }
        }
        // A message is sent even when bmp is null, so the callback can receive null.
        this.task.handler.sendMessage(this.task.handler.obtainMessage(0, bmp));
    }
}
