/*
 * Toggles the expandable section on the free-app screen: arrowView's activated state flips, and
 * containerLayout becomes VISIBLE unless it already is, in which case it becomes GONE.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyFreeAppExpandToggleListener implements View.OnClickListener {
    final BuyFreeAppFragment fragment;

    BuyFreeAppExpandToggleListener(BuyFreeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.arrowView.setActivated(!this.fragment.arrowView.isActivated());
        this.fragment.containerLayout.setVisibility(this.fragment.containerLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
}
