/*
 * Reacts to a dialog being cancelled by calling cancelPay on the fragment held by the owning
 * PayCardHandler.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.DialogInterface;

class CancelHandler implements DialogInterface.OnCancelListener {
    final PayCardHandler owner;

    CancelHandler(PayCardHandler payCardHandler) {
        this.owner = payCardHandler;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.owner.fragment.cancelPay();
    }
}
