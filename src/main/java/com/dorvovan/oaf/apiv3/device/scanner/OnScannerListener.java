package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * Receives the result of Scanner.initScanner and the result of each scan.
 */
public interface OnScannerListener {
    void onInitResult(int retCode);
    void onScannerResult(int retCode, String data);
}
