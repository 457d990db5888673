/*
 * Dialog cancel listener that makes RegisterFragment cancel its pending requests whenever the
 * dialog it is attached to is cancelled.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.content.DialogInterface;

class RegisterCancelListener implements DialogInterface.OnCancelListener {

	final RegisterFragment fragment; 
	
	RegisterCancelListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.cancelRequests();
	}

}
