/*
 * Click listener that finishes the TradeSearchActivity it holds, closing that screen whenever the
 * bound view is tapped.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final TradeSearchActivity activity;
	
	FinishClickListener(TradeSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
