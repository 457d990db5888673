/*
 * Click handler that finishes the SetGesturePwdActivity it was given, used for the title's left
 * button.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.view.View;

class ActivityFinishListener implements View.OnClickListener {

	final SetGesturePwdActivity activity;

	ActivityFinishListener(SetGesturePwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
