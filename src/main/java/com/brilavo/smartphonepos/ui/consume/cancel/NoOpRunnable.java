/*
 * Runnable whose run does nothing; it holds a CancelPayHandler reference without using it.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

class NoOpRunnable implements Runnable {
	final CancelPayHandler owner;

	NoOpRunnable(CancelPayHandler cancelPayHandler) {
		this.owner = cancelPayHandler;
	}

	@Override
	public void run() {
	}
}
