/*
 * Runs on the UI thread for BarCodeListener and shows the fragment's "initCameraErr" toast with a
 * 3000 duration argument.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

class CameraErrorRunnable implements Runnable {
    final BarCodeListener owner;

    CameraErrorRunnable(BarCodeListener barCodeListener) {
        this.owner = barCodeListener;
    }

    @Override
    public void run() {
        this.owner.fragment.showToast("initCameraErr", 3000);
    }
}
