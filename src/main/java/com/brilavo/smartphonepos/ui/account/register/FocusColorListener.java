/*
 * Recolours a separate highlight view when the watched input gains or loses focus, reading both
 * colours through the fragment's resources.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.content.res.Resources;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 根据输入框焦点切换视图背景颜色
 */
class FocusColorListener implements View.OnFocusChangeListener {
    final CheckPhoneFragment fragment;
    final View highlightView;

    FocusColorListener(CheckPhoneFragment fragment, View view) {
        this.fragment = fragment;
        this.highlightView = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Resources resources = fragment.getResources();
        // Gaining focus applies main_color and losing it restores qian_txt_color, so the accent
        // shows only while the field is active.
        if (hasFocus) {
            highlightView.setBackgroundColor(resources.getColor(R.color.main_color));
        } else {
            highlightView.setBackgroundColor(resources.getColor(R.color.qian_txt_color));
        }
    }
}
