/*
 * Mirrors the password field's focus onto the fragment's lineView: the view is selected while the
 * field has focus and cleared when focus leaves.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.view.View;

class PwdFocusListener implements View.OnFocusChangeListener {
    final ManagerPwdFragment fragment;

    PwdFocusListener(ManagerPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fragment.lineView.setSelected(true);
        } else {
            this.fragment.lineView.setSelected(false);
        }
    }
}
