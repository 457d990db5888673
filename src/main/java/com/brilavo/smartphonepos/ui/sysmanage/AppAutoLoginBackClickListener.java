/*
 * Closes the hosting activity when the auto-login screen's title button is clicked, taking the
 * fragment away with it.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class AppAutoLoginBackClickListener implements View.OnClickListener {

	final AppAutoLoginFragment fragment;

	AppAutoLoginBackClickListener(AppAutoLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
