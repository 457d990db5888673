/*
 * Sends the user back to the group activity's first menu entry by reporting result 0 with no data
 * and then selecting menu item 0.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.view.View;

import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

class GroupNavClickListener implements View.OnClickListener {
	
	private final MainWdyyPageFragment outer;
	private final MainGroupActivity groupActivity;
	
	GroupNavClickListener(MainWdyyPageFragment outer, MainGroupActivity groupActivity) {
		this.outer = outer;
		this.groupActivity = groupActivity;
	}
	
	@Override
	public void onClick(View view) {
		groupActivity.onFragmentResult(0, null);
		groupActivity.setMenuSelection(0);
	}
}
