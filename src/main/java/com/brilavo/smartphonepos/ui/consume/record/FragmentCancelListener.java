/*
 * Cancel listener set on TradeSearchFragment's resume dialog; its callback takes no action, so a
 * cancel only closes the dialog.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class FragmentCancelListener implements DialogInterface.OnCancelListener {
	final TradeSearchFragment fragment;
	
	FragmentCancelListener(TradeSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
