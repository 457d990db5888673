/*
 * Runnable that, when run, clears the paying flag on the fragment reached through the given
 * handler.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class ClearPayingStateTask implements Runnable {
    final ScanInOneMainHandler callback;

    ClearPayingStateTask(ScanInOneMainHandler callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.paying = false;
    }
}
