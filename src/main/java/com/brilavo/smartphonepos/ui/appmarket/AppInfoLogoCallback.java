/*
 * Callback for the image loader that puts a loaded bitmap into the target ImageView, or the
 * default icon when the load gives no bitmap.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;

class AppInfoLogoCallback implements ImageLoader2.BitmapCallback {
    final AppInfoFragment fragment;

     AppInfoLogoCallback(AppInfoFragment appInfoFragment) {
        fragment = appInfoFragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageView iview, String url) {
        // A null bitmap means the load produced nothing, so the placeholder icon is shown instead.
        if (bitmap != null)
            iview.setImageBitmap(bitmap);
        else
            iview.setImageResource(R.drawable.default_img_icon);
    }
}
