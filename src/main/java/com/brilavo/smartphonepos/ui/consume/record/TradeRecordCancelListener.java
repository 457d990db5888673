/*
 * Cancel listener for a dialog in TradeRecordFragment; it holds the fragment, but cancelling runs
 * no action.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class TradeRecordCancelListener implements DialogInterface.OnCancelListener {

    final TradeRecordFragment fragment;

    TradeRecordCancelListener(TradeRecordFragment f) {
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
