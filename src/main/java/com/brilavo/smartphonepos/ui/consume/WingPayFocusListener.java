/*
 * Focus listener that copies the watched view's focus state onto fragment.divider's selected
 * state, so the divider is selected exactly while that view has focus.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.view.View;

class WingPayFocusListener implements View.OnFocusChangeListener {
    final WingPayFragment fragment;


    WingPayFocusListener(WingPayFragment f) {
        fragment = f;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        fragment.divider.setSelected(hasFocus);
    }
}
