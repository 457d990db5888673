/*
 * On every touch of newPwdInput, asks the input method manager to hide the soft keyboard using
 * HIDE_NOT_ALWAYS. It then attaches the field to the fragment's keyboardContainer and
 * keyboardView, so input comes from the in-app keyboard instead.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PwdFieldTwoTouchListener implements View.OnTouchListener {
    final ChangPwdFragment changePwdFragment;


    PwdFieldTwoTouchListener(ChangPwdFragment changePwdFragment) {
        this.changePwdFragment = changePwdFragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        //将手机自带的键盘隐藏
        InputMethodManager imm = (InputMethodManager) this.changePwdFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(this.changePwdFragment.newPwdInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        this.changePwdFragment.newPwdInput.attach(this.changePwdFragment.keyboardContainer, this.changePwdFragment.keyboardView, true);

        // This runs for each MotionEvent of a gesture, not once per tap. Returning false leaves
        // the event unconsumed, so the field's own touch handling still runs.
        return false;
    }
}
