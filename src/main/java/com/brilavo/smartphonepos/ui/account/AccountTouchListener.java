/*
 * Touch handler for the login fragment's account field. Each touch hides the system soft keyboard
 * and attaches the fragment's own keyboard view to the field in its container.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AccountTouchListener implements View.OnTouchListener {

	final LoginFragment loginFragment;
	AccountTouchListener(LoginFragment fragment){
		this.loginFragment = fragment;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this.loginFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.loginFragment.accountView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
		this.loginFragment.accountView.attach(this.loginFragment.keyboardContainer, this.loginFragment.keyboardView, true);
		// Returning false leaves the touch unconsumed, so the field still gets its normal focus
		// and cursor handling.
		return false;
	}
}
