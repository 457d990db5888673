/*
 * Adapts ScanCallbacks.ScanResultCallback to the fragment, passing each scanned string straight to
 * handleScanCode, the same entry point BarCodeListener uses.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;

class ScanResultListener implements ScanCallbacks.ScanResultCallback {
    final ScanInOneFragment fragment;

    ScanResultListener(ScanInOneFragment scanInOneFragment) {
        this.fragment = scanInOneFragment;
    }

    @Override
    public void onScanResult(String result) {
        fragment.handleScanCode(result);
    }
}
