/*
 * Cancel callback for the currency fragment's loading dialog; cancelling does not touch any
 * running request or fragment state.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final ManagerCurrencyFragment fragment;

    CancelListener(ManagerCurrencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
