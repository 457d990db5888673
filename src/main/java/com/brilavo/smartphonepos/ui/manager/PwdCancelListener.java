/*
 * Releases the fragment's locks when its dialog is cancelled by passing the cancel callback to
 * releaseLocks on the ManagerPwdFragment it holds.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.content.DialogInterface;

class PwdCancelListener implements DialogInterface.OnCancelListener {
    final ManagerPwdFragment fragment;

    PwdCancelListener(ManagerPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.releaseLocks();
    }
}
