/*
 * Ignores dialog cancellation: onCancel is empty, so cancelling changes nothing in the pay
 * fragment or its requests.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.DialogInterface;

class ChargePayCancelListener implements DialogInterface.OnCancelListener {

	final ChargePayFragment fragment;
	
	ChargePayCancelListener(ChargePayFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
