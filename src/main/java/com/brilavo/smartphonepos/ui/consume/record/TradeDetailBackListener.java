package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

/**
 * Closes the trade detail screen on click.
 */
class TradeDetailBackListener implements View.OnClickListener {
	private final TradeDetailActivity activity;
	
	TradeDetailBackListener(TradeDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
