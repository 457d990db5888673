/*
 * Forwards each message handled here to the owning activity's processMessage, whatever its what
 * code.
 */
package com.brilavo.smartphonepos.base;

import android.os.Handler;
import android.os.Message;

/**
 * Handler处理器
 */
class ActivityHandler extends Handler {
	final BaseFragmentActivity activity;
	ActivityHandler(BaseFragmentActivity b){
		activity=b;
	}
	@Override
	public void handleMessage(Message msg) {
		int code=msg.what;
		activity.processMessage(msg);
	}
}
