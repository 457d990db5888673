/*
 * Shows one image from the URL list in the launching intent, starting at the given index, and
 * moves to the next image on each tap; stepping past the end finishes the activity. Images come
 * through ImageLoader2 and the static BitmapMemoryCache map.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brilavo.smartphonepos.storage.BitmapMemoryCache;
import com.brilavo.smartphonepos.storage.ImageLoader2;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;

/**
 * One snapshot of an app, full size: the "photos" extra at "position". A tap shows the next one,
 * and a tap on the last closes it.
 */
public class ImageDialog extends Activity implements View.OnClickListener, ImageLoader2.BitmapCallback {

	private ArrayList<String> photos;
	private int position;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_appinfo_page);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);
		photos = getIntent().getStringArrayListExtra("photos");
		position = getIntent().getIntExtra("position", 0);
		showPhoto();
	}

	private void showPhoto() {
		// A null list or an out-of-range index finishes the activity; with three photos starting
		// at 0, the third tap makes position 3 and closes it.
		if (photos == null || position < 0 || position >= photos.size()) {
			finish();
			return;
		}
		Bitmap bitmap = ImageLoader2.getInstance(this).loadInto(BitmapMemoryCache.bitmaps, photos.get(position), imageView, this, 0, 0);
		// The loader's return value goes straight to onBitmapLoaded, so a null result shows the
		// default icon at once.
		onBitmapLoaded(bitmap, imageView, photos.get(position));
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ImageView iview, String url) {
		if (bitmap != null)
			iview.setImageBitmap(bitmap);
		else
			iview.setImageResource(R.drawable.default_img_icon);
	}

	@Override
	public void onClick(View v) {
		position++;
		showPhoto();
	}
}
