/*
 * Hides the system soft keyboard on any touch of the password field and attaches the fragment's
 * own keyboard to the field instead.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PwdTouchListener implements View.OnTouchListener {
    final ManagerPwdFragment fragment;

    PwdTouchListener(ManagerPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly
        // may stay visible.
        imm.hideSoftInputFromWindow(this.fragment.passwordEdit.getWindowToken(), 2);
        this.fragment.passwordEdit.attach(fragment.keyboardLayout, fragment.keyboard, true);
        // Returning false leaves the touch unconsumed, so the field still handles it normally, for
        // example by placing the cursor.
        return false;
    }
}
