/*
 * HomeWatcher listener that records a Home or recent-apps press in UserPrefs. BaseFragmentActivity
 * reads that flag on its next onResume to decide on the gesture-password check.
 */
package com.brilavo.smartphonepos.base;

import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.HomeWatcher;

class IdleCallback implements HomeWatcher.HomeKeyListener {
	final BaseFragmentActivity activity;
	final UserPrefs helper;
	IdleCallback(BaseFragmentActivity b,UserPrefs h){
		activity=b;
		helper=h;
	}
	@Override
	public void onRecentAppsPressed() {
		helper.setHomeClick(true);
	}
	@Override
	public void onHomePressed() {
		helper.setHomeClick(true);
	}
}
