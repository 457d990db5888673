/*
 * Cancel listener on TradeSearchFragment's wait dialog; its callback takes no action, so a cancel
 * only closes the dialog.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class WaitDialogCancelListener implements DialogInterface.OnCancelListener {
	final TradeSearchFragment fragment;
	
	WaitDialogCancelListener(TradeSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
