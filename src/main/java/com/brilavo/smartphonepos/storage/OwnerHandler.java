/*
 * Handler that holds a reference to its ImageLoader; its handleMessage only reads the message
 * code.
 */
package com.brilavo.smartphonepos.storage;

import android.os.Handler;
import android.os.Message;

class OwnerHandler extends Handler {
	
	final ImageLoader owner;
	
	OwnerHandler(ImageLoader loader) {
		owner = loader;
	}
	
	@Override
	public void handleMessage(Message message) {
		int what = message.what;
	}
	
}
