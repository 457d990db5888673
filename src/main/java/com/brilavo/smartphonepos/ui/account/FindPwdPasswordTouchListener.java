/*
 * Shows the fragment's custom keyboard in place of the system keyboard when the password field is
 * touched, letting the touch continue.
 */
package com.brilavo.smartphonepos.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FindPwdPasswordTouchListener implements View.OnTouchListener {

    final FindPwdFragment findPwdFragment;
    FindPwdPasswordTouchListener(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager inputManager;
        inputManager = (InputMethodManager)findPwdFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system keyboard is dismissed before attaching, so only the custom keyboard remains
        // on screen.
        inputManager.hideSoftInputFromWindow(findPwdFragment.passwordEditView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        findPwdFragment.passwordEditView.attach(findPwdFragment.keyboardLayout, findPwdFragment.keyboardView, false);
        // Returning false keeps the field's default touch behaviour, so it still gains focus.
        return false;
    }

}
