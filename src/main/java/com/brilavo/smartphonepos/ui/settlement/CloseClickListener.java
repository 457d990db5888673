/*
 * Closes the settlement screen when clicked, by finishing the SettlementActivity it was built
 * with.
 */
package com.brilavo.smartphonepos.ui.settlement;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final SettlementActivity activity;

	CloseClickListener(SettlementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
