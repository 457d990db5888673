/*
 * Runs on the thread whose looper was current when it was built, and shows a loaded bitmap only if
 * the view still waits for the same path.
 */
package com.brilavo.smartphonepos.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * The handler which is bind to the main thread, updates UI.
 */
class ImageResultHandler extends Handler {
    final ImageLoader owner;

    ImageResultHandler(ImageLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ImageLoader.LoadRequest request = (ImageLoader.LoadRequest) msg.obj;
        ImageView imageView = request.imageView;
        Bitmap bm = request.bitmap;
        String path = request.imagePath;

        // The tag check drops results for a view since retagged with another path, and getTag()
        // must not be null; a callback, when present, replaces the CENTER_CROP display.
        if (imageView.getTag().toString().equals(path)) {
            if (bm != null && !bm.isRecycled()) {
                ImageLoader.LoadCallback callback = request.callback;

                if (callback != null) callback.onBitmapLoaded(bm);
                else {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bm);
                }
            }
        }
    }
}
