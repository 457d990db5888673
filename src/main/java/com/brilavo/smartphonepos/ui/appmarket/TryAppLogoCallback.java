/*
 * Callback given to the image loader for the logo on the try-out page; it shows the loaded bitmap,
 * or the default icon when the result is null.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;

class TryAppLogoCallback implements ImageLoader2.BitmapCallback {
	final TryAppFragment fragment;
	
	TryAppLogoCallback(TryAppFragment activityFragment) {
		fragment = activityFragment;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ImageView iview, String url) {
		if (bitmap != null)
			iview.setImageBitmap(bitmap);
		else
			iview.setImageResource(R.drawable.default_img_icon);
	}
}
