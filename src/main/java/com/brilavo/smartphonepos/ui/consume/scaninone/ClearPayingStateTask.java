package com.brilavo.smartphonepos.ui.consume.scaninone;

/**
 * Clears the fragment's paying flag and does nothing else.
 */
class ClearPayingStateTask implements Runnable {
    final ScanInOneHandler2 callback;

    ClearPayingStateTask(ScanInOneHandler2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.paying = false;
    }
}
