/*
 * Replaces the system soft keyboard with the fragment's custom keyboard when the confirm-password
 * field is touched, without consuming the touch.
 */
package com.brilavo.smartphonepos.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FindPwdConfirmPasswordTouchListener implements View.OnTouchListener {

    final FindPwdFragment findPwdFragment;
    FindPwdConfirmPasswordTouchListener(FindPwdFragment findPwdFragment) {
        this.findPwdFragment = findPwdFragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager inputManager;
        inputManager = (InputMethodManager)findPwdFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the system keyboard before attaching keeps the two keyboards from showing
        // together.
        inputManager.hideSoftInputFromWindow(findPwdFragment.confirmPasswordEditView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // The password fields attach with false, while the code and phone fields pass true.
        findPwdFragment.confirmPasswordEditView.attach(findPwdFragment.keyboardLayout, findPwdFragment.keyboardView, false);
        // The touch is left unconsumed so the field still takes focus and places its cursor.
        return false;
    }

}
