package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

/**
 * Opens the bought app: asks /shopapp/entry for its detail.
 */
class SureClickListener implements View.OnClickListener {
	final BuySuccessActivity activity;

	SureClickListener(BuySuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadEntry();
	}
}
