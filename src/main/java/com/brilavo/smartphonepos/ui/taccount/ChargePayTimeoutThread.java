/*
 * Waits five seconds on its own thread, then calls requestPayStatus, so that call runs off the
 * main thread.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.SystemClock;

class ChargePayTimeoutThread extends Thread {

	final ChargePayFragment fragment;
	
	ChargePayTimeoutThread(ChargePayFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		SystemClock.sleep(5000);
		// 主动查询支付状态
		fragment.requestPayStatus();
	}
}
