/*
 * Hands a bitmap from a background load, possibly null, to the caller's callback on the looper of
 * the thread that built this handler, together with the target view and the url.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class BitmapHandler extends Handler {
    final ImageLoader2 loader;
    final ImageView imageView;
    final String url;
    final ImageLoader2.BitmapCallback callback;

    BitmapHandler(ImageLoader2 loader, ImageView v, String u, ImageLoader2.BitmapCallback cb) {
        this.loader = loader;
        this.imageView = v;
        this.url = u;
        this.callback = cb;
    }

    @Override
    public void handleMessage(Message message) {
        // Only deliver if the view has not been reused for another url meanwhile
        String cTag = (String) this.imageView.getTag();
        // Compares with the raw url that loadInto put in the tag, not the base-prefixed url used
        // for loading.
        if (this.url.equals(cTag)) {
            this.callback.onBitmapLoaded((Bitmap) message.obj, this.imageView, this.url);
        }
    }
}
