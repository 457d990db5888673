/*
 * Click listener that finishes the activity hosting the given WithdrawFragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

class FinishActivityListener implements View.OnClickListener {

	private final WithdrawFragment fragment;

	FinishActivityListener(WithdrawFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}

}
