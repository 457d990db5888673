/*
 * Click listener that finishes the BuySuccessActivity it was given, closing that screen with no
 * other effect.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

/**
 * The close icon: same as cancel.
 */
class CloseClickListener implements View.OnClickListener {
	final BuySuccessActivity activity;

	CloseClickListener(BuySuccessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
