/*
 * When the dialog it is attached to is cancelled, this clears the fragment's countingDown flag, so
 * later CountdownRunnable ticks stop showing and updating the wait dialog.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final NetPayFragment fragment;

    CancelDialogListener(NetPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.countingDown = false;
    }
}
