/*
 * Click listener that submits the try-out order with the fragment's role lists as they stand.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final TryAppFragment fragment;

    BuyClickListener(TryAppFragment tryAppFragment) {
        fragment = tryAppFragment;
    }

    @Override
    public void onClick(View v) {
        // Passes the fragment's own lists, so the checked flags set by the row listeners are what
        // get sent.
        fragment.submitOrder(fragment.mctRoles, fragment.customRoles);
    }
}
