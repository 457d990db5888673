/*
 * Click listener for the finish screen that pops the activity's fragment back stack, restoring
 * what the last back-stack transaction replaced.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.view.View;

class RegisterFinishBackListener implements View.OnClickListener {

	final RegisterFinishFragment fragment;
	
	RegisterFinishBackListener(RegisterFinishFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.getActivity().getSupportFragmentManager().popBackStack();
	}

}
