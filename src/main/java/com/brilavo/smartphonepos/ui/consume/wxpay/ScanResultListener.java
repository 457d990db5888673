/*
 * Adapts ScanCallbacks.ScanResultCallback to the fragment. Each scanned string goes straight to
 * onCodeScanned, the same entry point BarCodeEventListener uses.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import com.brilavo.smartphonepos.ui.scan.ScanCallbacks;

class ScanResultListener implements ScanCallbacks.ScanResultCallback {
    final NetPayFragment fragment;

    ScanResultListener(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScanResult(String result) {
        fragment.onCodeScanned(result);
    }
}
