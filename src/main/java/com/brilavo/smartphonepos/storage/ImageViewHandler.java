/*
 * Receives a loader's message 0, whose obj is a Bitmap or null, and passes it to the listener with
 * the ImageView and url it was made for.
 */
package com.brilavo.smartphonepos.storage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageViewHandler extends Handler {
	
	final ImageLoader owner;
	final ImageView imageView;
	final String url;
	final ImageLoader.ImageLoadedListener callback;
	
	ImageViewHandler(ImageLoader theOwner, ImageView view, String theUrl, ImageLoader.ImageLoadedListener cb) {
		owner = theOwner;
		imageView = view;
		url = theUrl;
		callback = cb;
	}

	@Override
	public void handleMessage(Message message) {
		// Only deliver if the view has not been reused for another url
		String url2 = (String)imageView.getTag();
		// A null tag compares unequal, so the message is dropped.
		if (url.equals(url2)) {
			Bitmap bitmap = (Bitmap) message.obj;
			callback.onImageLoaded(bitmap, imageView, url);
		}
	}

}
