/*
 * Click listener that finishes the DataReportActivity passed to its constructor, closing that
 * screen on any tap.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

class DataReportBackListener implements View.OnClickListener {
	private final DataReportActivity activity;

	DataReportBackListener(DataReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
