/*
 * Clears the fragment's paying flag when run; after that, QueryCheckRunnable stops polling
 * unconditionally and applies its retry limit and exit request.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class ResetPayingFlagRunnable implements Runnable {
    final ScanInOneFragment scanInOneFragment;

    ResetPayingFlagRunnable(ScanInOneFragment scanInOneFragment) {
        this.scanInOneFragment = scanInOneFragment;
    }

    @Override
    public void run() {
        this.scanInOneFragment.paying = false;
    }
}
