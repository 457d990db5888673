/*
 * Passes a dialog's cancel event to the settlement fragment, which then cancels its request.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class SettlementCancelListener implements DialogInterface.OnCancelListener {
    final SettlementInfoFragment fragment;

    SettlementCancelListener(SettlementInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelRequest();
    }
}
