/*
 * Runnable with an empty run body; the CancelPayHandler it stores is not used here.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

class OwnerPlaceholderRunnable implements Runnable {
	final CancelPayHandler owner;

	OwnerPlaceholderRunnable(CancelPayHandler cancelPayHandler) {
		this.owner = cancelPayHandler;
	}

	@Override
	public void run() {
	}
}
