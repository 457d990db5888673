/*
 * Runs on the UI thread after a scan error and shows a three-second toast through the listener's
 * fragment.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class CameraErrorRunnable implements Runnable {
    final BarCodeEventListener holder;

    CameraErrorRunnable(BarCodeEventListener holder) {
        this.holder = holder;
    }
    @Override
    public void run() {
        holder.fragment.showToast("initCameraErr", 3000);
    }
}
