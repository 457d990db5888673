/*
 * Keeps a code given at construction and, when run, hands it to the fragment's handleScanCode, so
 * a code can be processed from a posted task.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class ShowMessageRunnable implements Runnable {
    final ScanInOneFragment fragment;
    final String code;

    ShowMessageRunnable(ScanInOneFragment scanInOneFragment, String code) {
        this.fragment = scanInOneFragment;
        this.code = code;
    }

    @Override
    public void run() {
        fragment.handleScanCode(this.code);
    }
}
