/*
 * Cancel listener for the web-login loading dialog that does nothing, so cancelling only closes
 * the dialog.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.DialogInterface;

class WebLoginCancelListener implements DialogInterface.OnCancelListener {

	final WebLoginFragment fragment;

	WebLoginCancelListener(WebLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
