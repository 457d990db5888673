package com.brilavo.smartphonepos.ui.account.auth;

import android.graphics.Bitmap;

import com.brilavo.smartphonepos.util.ImageLoader;

class PicBitmapSetListener implements ImageLoader.LoadCallback {
    final SubmitPicFragment owner;

    PicBitmapSetListener(SubmitPicFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Shows the loaded bitmap, then calls photoAttacher.update() once it is set.
        this.owner.showImage.setImageBitmap(bitmap);
        this.owner.photoAttacher.update();
    }
}
