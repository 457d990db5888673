/*
 * Toggles masking of an amount on click. The clicked view's activated state flips, and the
 * TextView stored in its tag shows either asterisks or the real text kept in that TextView's own
 * tag. The choice goes into fragment.hideAmount and is saved under isHideAmount.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.util.PrefsStore;

class ConsumeHideAmountListener implements View.OnClickListener {
    final ConsumeOpFragment fragment;

    ConsumeHideAmountListener(ConsumeOpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String amountText;
        view.setActivated(!view.isActivated());
        // The clicked view's tag must hold a TextView, and that TextView's tag a String or null.
        TextView textView = (TextView) view.getTag();
        if (view.isActivated()) {
            this.fragment.hideAmount = true;
            amountText = "*****";
        } else {
            this.fragment.hideAmount = false;
            amountText = (String) textView.getTag();
            // With no stored amount the text falls back to " 0.00", with no currency sign.
            if (textView.getTag() == null) {
                amountText = " 0.00";
            }
        }
        textView.setText(amountText);
        PrefsStore.putBoolean(this.fragment.getActivity(), "isHideAmount", this.fragment.hideAmount);
    }
}
