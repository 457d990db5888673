/*
 * Lets cancelling the dialog, by back or tapping outside, abandon the payment fragment's requests
 * by calling its cancelRequests.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class PaymentCancelListener implements DialogInterface.OnCancelListener {
    final PaymentFragment fragment;

    PaymentCancelListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.cancelRequests();
    }
}
