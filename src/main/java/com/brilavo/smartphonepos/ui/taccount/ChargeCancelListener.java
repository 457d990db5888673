/*
 * Asks the ChargeFragment to cancel its pending request whenever the dialog this listener is
 * attached to is cancelled.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.DialogInterface;

class ChargeCancelListener implements DialogInterface.OnCancelListener {

	final ChargeFragment fragment;
	
	ChargeCancelListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.cancelRequest();
	}
}
