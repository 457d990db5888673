/*
 * Click listener that closes the given WithdrawFragment's noticePopup, reading that field only at
 * click time.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	
	private final WithdrawFragment fragment;

	DismissDialogListener(WithdrawFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.noticePopup.dismiss();
	}
	
}
