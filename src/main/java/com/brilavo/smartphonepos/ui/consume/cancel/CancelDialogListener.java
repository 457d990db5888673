/*
 * Dialog cancel listener that passes every cancel event on to CanclePayFragment.showPosCancelTip
 * and ignores the dialog argument itself.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final CanclePayFragment fragment;

    CancelDialogListener(CanclePayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.showPosCancelTip();
    }
}
