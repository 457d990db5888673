/*
 * Only stores the checked radio button id in the FilterFragment's typeCheckedId on each change; it
 * updates no view itself.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.widget.RadioGroup;

class FilterPeriodListener implements RadioGroup.OnCheckedChangeListener {

	final FilterFragment fragment;
	
	FilterPeriodListener(FilterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragment.typeCheckedId = checkedId;
	}

}
