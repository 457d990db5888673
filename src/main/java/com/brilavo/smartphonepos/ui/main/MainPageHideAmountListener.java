/*
 * Masks or reveals the main page amount on each click of its toggle view and saves the fragment's
 * hideAmount choice under isHideAmount. The toggle's tag must be the amount TextView. Unlike the
 * bean-based toggles, this one has no currency sign in its unmasked fallback.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.util.PrefsStore;

class MainPageHideAmountListener implements View.OnClickListener {
    final MainPageFragment fragment;

    MainPageHideAmountListener(MainPageFragment mainPageFragment) {
        this.fragment = mainPageFragment;
    }

    @Override
    public void onClick(View v) {
        v.setActivated(!v.isActivated());
        TextView amountView = (TextView) v.getTag();
        String amountText;
        if (v.isActivated()) {
            this.fragment.hideAmount = true;
            amountText = "*****";
        } else {
            this.fragment.hideAmount = false;
            // This is used only when the text view carries no tagged amount.
            amountText = " 0.00";
            // the text view's own tag holds the real amount text
            if (amountView.getTag() != null) {
                amountText = (String) amountView.getTag();
            }
        }
        amountView.setText(amountText);
        PrefsStore.putBoolean(fragment.getActivity(), "isHideAmount", fragment.hideAmount);
    }
}
