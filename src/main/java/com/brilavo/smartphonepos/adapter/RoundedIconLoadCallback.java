/*
 * Handles a finished icon download for an AppPageAdapter: on success it shows a rounded copy in
 * the target view and saves it to savePath, and on failure it shows the default icon, just as
 * AppGridIconLoadCallback does for its own adapter.
 */
package com.brilavo.smartphonepos.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

	class RoundedIconLoadCallback implements ImageLoader2.BitmapCallback {
		final AppPageAdapter outer;
		final String savePath;

		RoundedIconLoadCallback(AppPageAdapter outer, String savePath) {
			this.outer = outer;
			this.savePath = savePath;
		}
		
		@Override
		public void onBitmapLoaded(Bitmap bitmap, ImageView imageView, String url) {


			if (bitmap != null) {
				// The size is 30% of the outer adapter's itemHeight at the time the callback runs,
				// and 15 dp is converted to pixels through that adapter's context.
				Bitmap roundBitmap = ToastUtil.toRoundedBitmap((int) (outer.itemHeight * 0.3f),
						(int) (outer.itemHeight * 0.3f), bitmap,
						ToastUtil.dpToPx(outer.context, 15));
				imageView.setImageBitmap(roundBitmap);
				ImageFileUtil.saveBitmap(roundBitmap,
						savePath);
			}else{
				imageView.setImageResource(R.drawable.default_img_icon);
			}
			
		}
	}
