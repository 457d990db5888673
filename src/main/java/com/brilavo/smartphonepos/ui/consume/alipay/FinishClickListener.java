/*
 * Click listener that finishes the given scan activity on any click.
 */
package com.brilavo.smartphonepos.ui.consume.alipay;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final AliScanActivity activity;

	FinishClickListener(AliScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
