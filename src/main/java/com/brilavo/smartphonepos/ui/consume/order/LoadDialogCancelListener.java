/*
 * Cancel listener for the fragment's loading dialog. It keeps a reference to the fragment but
 * takes no action when the dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.content.DialogInterface;

class LoadDialogCancelListener implements DialogInterface.OnCancelListener {
    final ManagerTradeFragment fragment;

    LoadDialogCancelListener(ManagerTradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialog) {
    }
}
