package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

/**
 * Cancelling this dialog only closes it; nothing else happens.
 */
class TradeDetailCancelListener implements DialogInterface.OnCancelListener {
	final TradeDetailFragment fragment;
	
	TradeDetailCancelListener(TradeDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
