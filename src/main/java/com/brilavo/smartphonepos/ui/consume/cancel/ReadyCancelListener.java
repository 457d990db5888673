/*
 * Dialog cancel listener that passes every cancel event to CancleReadyFragment.releaseTimers and
 * does not inspect the dialog itself.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.DialogInterface;

class ReadyCancelListener implements DialogInterface.OnCancelListener {
    final CancleReadyFragment fragment;

    ReadyCancelListener(CancleReadyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.releaseTimers();
    }
}
