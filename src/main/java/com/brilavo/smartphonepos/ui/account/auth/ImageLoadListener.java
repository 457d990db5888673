/*
 * Sets a loaded bitmap on showImage only if its index equals the integer in the view's tag. This
 * drops results for other images, as well as null or recycled bitmaps, and then calls
 * photoAttacher.update().
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.graphics.Bitmap;

import com.brilavo.smartphonepos.util.ImageLoader2;

class ImageLoadListener implements ImageLoader2.BitmapCallback {
    final SubmitPicFragment owner;

    ImageLoadListener(SubmitPicFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int i) {
        if (bitmap != null && i == Integer.parseInt(this.owner.showImage.getTag().toString()) && !bitmap.isRecycled()) {
            this.owner.showImage.setImageBitmap(bitmap);
            this.owner.photoAttacher.update();
        }
    }
}
