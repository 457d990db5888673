/*
 * Click listener that inverts BuyAppFragment.autoCheckBox, whose checked state the submit listener
 * later passes to submitOrder.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyAppCheckToggleListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppCheckToggleListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.autoCheckBox.setChecked(!this.fragment.autoCheckBox.isChecked());
    }
}
