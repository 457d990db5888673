/*
 * A Handler that adds nothing to the base class's message handling.
 */
package com.brilavo.smartphonepos.util;

import android.os.Handler;
import android.os.Message;

class EmptyHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
