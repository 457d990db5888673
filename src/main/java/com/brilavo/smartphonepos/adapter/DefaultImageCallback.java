/*
 * Image load callback that puts the loaded bitmap into its image view, or the default icon when no
 * bitmap came back, so the view always gets a new image.
 */
package com.brilavo.smartphonepos.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.ImageLoader2;

class DefaultImageCallback implements ImageLoader2.BitmapCallback {

        DefaultImageCallback(PaymentTypeAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onBitmapLoaded(Bitmap theBitmap, ImageView imageView, String path) {
            if (theBitmap != null) {
                imageView.setImageBitmap(theBitmap);
            } else {
                imageView.setImageResource(R.drawable.default_img_icon);
            }
        }

        final PaymentTypeAdapter owner;
    }
