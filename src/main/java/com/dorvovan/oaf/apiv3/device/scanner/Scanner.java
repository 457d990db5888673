package com.dorvovan.oaf.apiv3.device.scanner;

/**
 * Call initScanner first, because CameraDecodeScanner fails startScan with -1 until the service is
 * bound.
 */
public interface Scanner {
    void initScanner(ScannerCfgEntity cfgEntity, OnScannerListener listener);
    int startScan(int timeout, OnScannerListener listener);
    void stopScan();
}
