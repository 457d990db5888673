/*
 * Finishes the hosting activity when the web-login screen's title button is clicked, closing the
 * screen.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class WebLoginBackClickListener implements View.OnClickListener {

	final WebLoginFragment fragment;

	WebLoginBackClickListener(WebLoginFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
