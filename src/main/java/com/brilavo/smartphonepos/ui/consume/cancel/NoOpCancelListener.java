/*
 * Dialog cancel listener that does nothing on cancellation; the CancelPayHandler reference it
 * holds is never read.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
	final CancelPayHandler owner;

	NoOpCancelListener(CancelPayHandler cancelPayHandler) {
		this.owner = cancelPayHandler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
