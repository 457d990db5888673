/*
 * Submit click for the paid purchase: passes the displayed total text, both role lists and the
 * auto checkbox state to submitOrder, and skips the call when the total view returns no text
 * object.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyAppSubmitClickListener implements View.OnClickListener {
    final BuyAppFragment fragment;

    BuyAppSubmitClickListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.totalView.getText() != null) {
            this.fragment.submitOrder(this.fragment.totalView.getText().toString(), this.fragment.fixedRoles, this.fragment.customRoles, this.fragment.autoCheckBox.isChecked());
        }
    }
}
