/*
 * When the loading dialog is cancelled, for example with the back key while it is cancelable, the
 * fragment drops whatever request stage is in flight.
 */
package com.brilavo.smartphonepos.ui.myapp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final MainWdyyPageFragment fragment;
	
	DialogCancelListener(MainWdyyPageFragment f) {
		fragment = f;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.cancelCurrentRequest();
	}
}
