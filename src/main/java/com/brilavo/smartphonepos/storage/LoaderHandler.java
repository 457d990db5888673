package com.brilavo.smartphonepos.storage;

import android.os.Handler;
import android.os.Message;

/**
* Handler bound to an ImageLoader2; messages are currently ignored.
*/
class LoaderHandler extends Handler {
	
	/**
	 * Final reference, so the loader stays reachable for as long as this handler is.
	 */
	final ImageLoader2 loader;
	
	LoaderHandler(ImageLoader2 loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
        }
    }
	
}
