/*
 * When the dialog it is attached to is cancelled, it clears the fragment's countdownRunning flag,
 * which CountdownRunnable checks before refreshing its wait dialog.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import android.content.DialogInterface;

class CancelExitListener implements DialogInterface.OnCancelListener {
    final ScanInOneFragment fragment;

    CancelExitListener(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.countdownRunning = false;
    }
}
