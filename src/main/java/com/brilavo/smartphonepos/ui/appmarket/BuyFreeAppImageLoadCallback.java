/*
 * Bitmap callback for the free-app screen: shows the loaded bitmap in its ImageView, or falls back
 * to the default_img_icon drawable when the bitmap is null, so a failed load still leaves a
 * placeholder.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;

class BuyFreeAppImageLoadCallback implements ImageLoader2.BitmapCallback {
    final BuyFreeAppFragment fragment;

    BuyFreeAppImageLoadCallback(BuyFreeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView img, String path) {
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            img.setImageResource(R.drawable.default_img_icon);
        }
    }
}
