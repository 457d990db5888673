/*
 * Decodes one image off the UI thread, caches it and posts the result to the loader's
 * resultHandler. Each run ends by releasing one threadPermits permit, which TaskHandler acquires
 * after dispatching each task, so dispatch waits when no permit is free.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

/**
 * Bitmap loading task for {@link #url}
 */
class LoadTask implements Runnable {
    final ImageLoader loader;
    final ImageView view;
    final String url;
    final int size;
    final ImageLoader.LoadCallback callback;

    LoadTask(ImageLoader loader, ImageView view, String url, int size, ImageLoader.LoadCallback callback) {
        this.loader = loader;
        this.view = view;
        this.url = url;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImageLoader.ImageSize imgSize = loader.getImageViewSize(view);
        int reqW = imgSize.width, reqH = imgSize.height;
        Bitmap bm = loader.decodeSampledBitmap(url, reqW, reqH, size);

        if (bm != null && !bm.isRecycled()) {


            loader.putBitmap(url, bm);
            // LoadRequest is an inner class of ImageLoader, so it is built with loader.new; the
            // bitmap is then read back from the cache after putBitmap.
            ImageLoader.LoadRequest request = loader.new LoadRequest();

            request.bitmap = loader.getBitmap(url);
            request.imageView = view;
            request.imagePath = url;
            request.callback = callback;

            Message msg = Message.obtain();
            msg.obj = request;
            loader.resultHandler.sendMessage(msg);
        }

        // Placed outside the if, so a null or recycled bitmap still frees the permit.
        loader.threadPermits.release();
    }
}
