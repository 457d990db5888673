/*
 * Finishes the hosting activity when the version-manager screen's title button is clicked.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class UpdateBackClickListener implements View.OnClickListener {

	final UpdateFragment fragment;

	UpdateBackClickListener(UpdateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
