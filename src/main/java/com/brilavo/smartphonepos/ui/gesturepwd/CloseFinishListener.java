/*
 * Click handler that finishes whichever activity hosts the given ClosePwdFragment, looked up at
 * click time.
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import android.view.View;

class CloseFinishListener implements View.OnClickListener {

	final ClosePwdFragment fragment;

	CloseFinishListener(ClosePwdFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
