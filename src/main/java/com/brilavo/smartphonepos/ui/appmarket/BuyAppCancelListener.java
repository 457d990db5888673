/*
 * Dialog cancel listener that forwards every cancel, whether from the back key or an outside
 * touch, to BuyAppFragment.cancelPending, whichever dialog fired it.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.DialogInterface;

class BuyAppCancelListener implements DialogInterface.OnCancelListener {
    final BuyAppFragment fragment;

    BuyAppCancelListener(BuyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.cancelPending();
    }
}
