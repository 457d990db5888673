/*
 * Tints the view under the code field. It uses the main colour while the field has focus and the
 * lighter text colour once focus leaves.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class CodeFocusListener implements View.OnFocusChangeListener {
    final ValitdateSmsFragment fragment;
    final View lineView;

    CodeFocusListener(ValitdateSmsFragment fragment, View lineView) {
        this.fragment = fragment;
        this.lineView = lineView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Colours are read through the fragment, so the fragment must still be attached when focus
        // changes.
        if (hasFocus) {
            lineView.setBackgroundColor(fragment.getResources().getColor(R.color.main_color));
        } else {
            lineView.setBackgroundColor(fragment.getResources().getColor(R.color.qian_txt_color));
        }
    }
}
