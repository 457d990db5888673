/*
 * Dialog cancel listener with no state of its own; each cancel is passed straight to
 * PayChargeFragment.cancelRequest.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.DialogInterface;

class ChargeCancelListener implements DialogInterface.OnCancelListener {

	final PayChargeFragment fragment;
	
	ChargeCancelListener(PayChargeFragment payChargeFragment) {
		fragment=payChargeFragment;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface) {
		fragment.cancelRequest();
	}
}
