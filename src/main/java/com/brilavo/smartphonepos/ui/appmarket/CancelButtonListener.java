package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

/**
 * Closes the dialog without opening the app.
 */
class CancelButtonListener implements View.OnClickListener {
	final BuySuccessActivity activity;

	CancelButtonListener(BuySuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
