/*
 * Recolours a separate view, the one passed in and not the view whose focus changes, to follow the
 * field's focus: main colour while focused, qian_txt_color once focus leaves.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class FocusBackgroundListener implements View.OnFocusChangeListener {
    final TerminalAtvFragment fragment;
    final View view;

    FocusBackgroundListener(TerminalAtvFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.view.setBackgroundColor(this.fragment.getResources().getColor(R.color.main_color));
        } else {
            this.view.setBackgroundColor(this.fragment.getResources().getColor(R.color.qian_txt_color));
        }
    }
}
