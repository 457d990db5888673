/*
 * When the dialog it is attached to is cancelled, calls releaseTimer on the DoHandOverFragment
 * passed at construction.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.DialogInterface;

class HandOverCancelListener implements DialogInterface.OnCancelListener {
    final DoHandOverFragment fragment;

    HandOverCancelListener(DoHandOverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.releaseTimer();
    }
}
