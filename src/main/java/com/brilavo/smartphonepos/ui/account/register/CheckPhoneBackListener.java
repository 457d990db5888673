/*
 * Click listener that leaves the phone-check screen by popping the hosting activity's fragment
 * back stack to its previous entry.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.view.View;

class CheckPhoneBackListener implements View.OnClickListener {

	final CheckPhoneFragment fragment;
	
	CheckPhoneBackListener(CheckPhoneFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}

}
