/*
 * Runnable that hides the activity's wait dialog, skipping the call when the dialog is absent or
 * already hidden.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

class DismissWaitTask implements Runnable {

	final SwipCardActivity activity;

	DismissWaitTask(SwipCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.waitDialog != null && activity.waitDialog.isShowing()) {
			activity.waitDialog.dismiss();
		}
	}
}
