/*
 * Touch handler for the login fragment's password field. Each touch hides the system soft keyboard
 * and attaches the fragment's own keyboard view, passing false where the account field passes
 * true.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PasswordTouchListener implements View.OnTouchListener {
	final LoginFragment loginFragment;
	PasswordTouchListener(LoginFragment fragment) {
		this.loginFragment = fragment;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this.loginFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.loginFragment.passwordView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
		this.loginFragment.passwordView.attach(this.loginFragment.keyboardContainer, this.loginFragment.keyboardView, false);
		// Returning false leaves the touch unconsumed, so the field still gets its normal focus
		// handling.
		return false;
	}
}
