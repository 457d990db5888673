/*
 * Cancel listener for a dialog. When that dialog is cancelled, it calls releaseBalance on the
 * HandOverFragment it was built with.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final HandOverFragment fragment;

    DialogCancelListener(HandOverFragment handOverFragment) {
        this.fragment = handOverFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.releaseBalance();
    }
}
