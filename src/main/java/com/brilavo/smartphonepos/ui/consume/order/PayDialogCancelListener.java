/*
 * Cancel listener for the fragment's progress dialog. It holds the fragment but does nothing when
 * that dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.content.DialogInterface;

class PayDialogCancelListener implements DialogInterface.OnCancelListener {
    final ManagerTradeFragment fragment;

    PayDialogCancelListener(ManagerTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
    }
}
