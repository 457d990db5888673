/*
 * Receives the result of an ImageLoader2 load started by PayChargeFragment and puts it into the
 * target view, showing the default placeholder icon when the bitmap is null.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.ImageLoader2;

class PhotoLoadCallback implements ImageLoader2.BitmapCallback {
    final PayChargeFragment fragment;

    PhotoLoadCallback(PayChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_img_icon);
        }
    }
}
