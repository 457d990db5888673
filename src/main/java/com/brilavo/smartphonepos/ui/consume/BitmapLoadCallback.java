/*
 * Image loader callback that puts a loaded bitmap onto the image view handed back with it.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;

/**
 * Puts the loaded pay icon on the coupon image of PayConsumeFragment.
 */
class BitmapLoadCallback implements ImageLoader2.BitmapCallback {
    final PayConsumeFragment fragment;

    BitmapLoadCallback(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String url) {
        // A null bitmap is ignored, so the view keeps whatever image it already showed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
