/*
 * Cancelling the dialog this is attached to cancels the payment by calling the fragment's
 * cancelPay.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener {
    final PayCardFragment fragment;

    DismissCancelListener(PayCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelPay();
    }
}
