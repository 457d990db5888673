/*
 * Runs on the UI thread to replace any existing notice dialog with a new one that has no buttons,
 * can't be cancelled and shows the message, with title as secondary text when it isn't null.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;

class ShowDialogTask implements Runnable {

	final SwipCardActivity activity;
	final String message;
	final String title;

	ShowDialogTask(SwipCardActivity activity, String message, String title) {
		this.activity = activity;
		this.message = message;
		this.title = title;
	}

	@Override
	public void run() {
		// Dismissing the old dialog first keeps a single notice on screen, which dismissNotice can
		// then close through the same field.
		if (activity.noticeDialog != null) {
			activity.noticeDialog.dismiss();
			activity.noticeDialog = null;
		}

		activity.noticeDialog = new MessageDialog(activity.context,
				R.style.dialogstyle2, activity.handler);
		activity.noticeDialog.setTitleWithMode(activity.getString(R.string.notice), 0);
		activity.noticeDialog.setShowButtonLayout(false);
		activity.noticeDialog.setCancelable(false);
		activity.noticeDialog.setContentSpan(message, null, true);
		activity.noticeDialog.show();
		if (title != null) {
			activity.noticeDialog.setSecondaryText(title);
		}
	}
}
