/*
 * Keeps a string given at construction and, when run, passes it to onCodeScanned, so the value is
 * handled as a scanned code.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class ShowMessageRunnable implements Runnable {
    final NetPayFragment fragment;
    final String message;

    ShowMessageRunnable(NetPayFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }
    @Override
    public void run() {
        fragment.onCodeScanned(message);
    }
}
