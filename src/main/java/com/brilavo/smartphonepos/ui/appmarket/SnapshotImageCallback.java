/*
 * Callback for the image loader on snapshot photos: shows the loaded bitmap in its ImageView, or
 * the default icon when none arrived.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;

class SnapshotImageCallback implements ImageLoader2.BitmapCallback {
	final SnapshotFragment.PhotoAdapter callback;

	SnapshotImageCallback(SnapshotFragment.PhotoAdapter photoAdapter) {
		callback = photoAdapter;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ImageView iview, String url) {
		// A null bitmap falls back to the default icon, so a failed snapshot still shows a
		// placeholder.
		if (bitmap != null)
			iview.setImageBitmap(bitmap);
		else
			iview.setImageResource(R.drawable.default_img_icon);
	}
}
