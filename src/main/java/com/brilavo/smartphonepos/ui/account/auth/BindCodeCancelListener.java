/*
 * Passes a dialog's cancel event to the bind-code fragment so that it cancels its request.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class BindCodeCancelListener implements DialogInterface.OnCancelListener {
    final BindCodeFragment fragment;

    BindCodeCancelListener(BindCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.cancelRequest();
    }
}
