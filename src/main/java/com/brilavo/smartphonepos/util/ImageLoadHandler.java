package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Puts a bitmap that ImageLoader2 fetched (message 1, the bitmap as obj) into its view on the main thread,
 * and tells the callback with the number the caller gave.
 */
class ImageLoadHandler extends Handler {

    final ImageLoader2 loader;
    final ImageView imageView;
    final int index;
    final ImageLoader2.BitmapCallback callback;

    ImageLoadHandler(ImageLoader2 loader, ImageView imageView, int index, ImageLoader2.BitmapCallback callback) {
        super(Looper.getMainLooper());
        this.loader = loader;
        this.imageView = imageView;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        Bitmap bitmap = (Bitmap) msg.obj;
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onBitmapReady(bitmap, index);
        }
    }
}
