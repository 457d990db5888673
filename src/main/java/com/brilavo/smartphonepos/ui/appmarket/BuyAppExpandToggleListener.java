/*
 * Toggles an expandable section on the purchase screen: arrowView's activated state flips and
 * containerLayout shows or hides.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyAppExpandToggleListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppExpandToggleListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.arrowView.setActivated(!this.fragment.arrowView.isActivated());
        // INVISIBLE also counts as not visible here, so a click opens it to VISIBLE.
        this.fragment.containerLayout.setVisibility(this.fragment.containerLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
