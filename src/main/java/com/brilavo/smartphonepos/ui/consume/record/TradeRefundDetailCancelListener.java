/*
 * Cancel listener for a TradeRefundDetailFragment dialog; it keeps the fragment reference, and
 * cancelling the dialog does nothing.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class TradeRefundDetailCancelListener implements DialogInterface.OnCancelListener {

    final TradeRefundDetailFragment fragment;

    TradeRefundDetailCancelListener(TradeRefundDetailFragment f) {
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
