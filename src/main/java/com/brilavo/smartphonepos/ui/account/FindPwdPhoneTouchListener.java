/*
 * Replaces the system soft keyboard with the fragment's custom keyboard when the phone field is
 * touched, leaving the touch unconsumed.
 */
package com.brilavo.smartphonepos.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FindPwdPhoneTouchListener implements View.OnTouchListener {

    final FindPwdFragment findPwdFragment;
    FindPwdPhoneTouchListener(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager inputManager;
        inputManager = (InputMethodManager)findPwdFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding first stops the system keyboard from covering the custom one.
        inputManager.hideSoftInputFromWindow(findPwdFragment.phoneEditView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // Phone and code fields attach with true, while the password fields use false.
        findPwdFragment.phoneEditView.attach(findPwdFragment.keyboardLayout, findPwdFragment.keyboardView, true);
        // The touch is not consumed, so the field still receives focus.
        return false;
    }

}
