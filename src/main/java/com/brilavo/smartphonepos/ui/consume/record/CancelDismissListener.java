/*
 * Cancel listener for a dialog of TradeRecordFragment; it keeps the fragment reference but does
 * nothing when the dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {

    final TradeRecordFragment fragment;

    CancelDismissListener(TradeRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
