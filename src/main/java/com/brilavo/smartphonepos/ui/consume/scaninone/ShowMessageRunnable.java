package com.brilavo.smartphonepos.ui.consume.scaninone;

/**
 * Carries a scanned code so handleScanCode can run later, on whichever thread this is posted to.
 */
class ShowMessageRunnable implements Runnable {
    final ScanInOneFragment fragment;
    final String code;

    ShowMessageRunnable(ScanInOneFragment scanInOneFragment, String str) {
        this.fragment = scanInOneFragment;
        this.code = str;
    }

    @Override
    public void run() {
        fragment.handleScanCode(this.code);
    }
}
