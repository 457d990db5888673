/*
 * Cancels the fragment's pending requests when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.DialogInterface;

class ActivateDeviceCancelListener implements DialogInterface.OnCancelListener {
    final ActivateDeviceFragment fragment;

    ActivateDeviceCancelListener(ActivateDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        fragment.cancelRequests();
    }
}
