/*
 * On any touch of the code field, hides the system soft keyboard and re-attaches the in-app
 * keyboard, so only the custom keys are used for input.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CodeInputTouchListener implements View.OnTouchListener {
    final ValitdateSmsFragment fragment;

    CodeInputTouchListener(ValitdateSmsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(fragment.codeInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        fragment.codeInput.attach(fragment.keyboardLayout, fragment.keyboardView, true);
        // Returning false leaves the touch unconsumed, so the field still receives it for focus
        // and cursor handling.
        return false;
    }
}
