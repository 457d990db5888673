/*
 * When a dialog is cancelled, asks the CancelPayHandler's fragment to show its POS cancel tip, so
 * owner.fragment must be set.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class OwnerCancelListener implements DialogInterface.OnCancelListener {
	final CancelPayHandler owner;

	OwnerCancelListener(CancelPayHandler cancelPayHandler) {
		this.owner = cancelPayHandler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.fragment.showPosCancelTip();
	}
}
