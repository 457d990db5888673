/*
 * Click listener that finishes the given CanclePayActivity whenever its view is tapped.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
	final CanclePayActivity activity;

	FinishActivityClickListener(CanclePayActivity canclePayActivity) {
		this.activity = canclePayActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
