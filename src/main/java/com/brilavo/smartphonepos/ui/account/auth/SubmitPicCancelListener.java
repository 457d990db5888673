/*
 * When the dialog this listener is attached to is cancelled, for example by Back or a touch
 * outside, calls the fragment's releaseCache().
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.DialogInterface;

class SubmitPicCancelListener implements DialogInterface.OnCancelListener {
    final SubmitPicFragment owner;

    SubmitPicCancelListener(SubmitPicFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.owner.releaseCache();
    }
}
