/*
 * Forwards cancellation of the dialog it is attached to into the AppBuyRecordFragment's
 * cancelRequest, so cancelling that dialog also stops the fragment's pending request.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.DialogInterface;

class AppBuyRecordCancelListener implements android.content.DialogInterface.OnCancelListener {

	final AppBuyRecordFragment fragment;
	
	AppBuyRecordCancelListener(AppBuyRecordFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.cancelRequest();
	}
}
