/*
 * Runnable that shows a loading dialog with the given message on the activity held by the
 * PaymentCallback.
 */
package com.brilavo.smartphonepos.ui.setting;

class DeviceStatusRunnable implements Runnable {
    final String message;
    final PaymentCallback callback;

    DeviceStatusRunnable(PaymentCallback callback, String s) {
        this.callback = callback;
        this.message = s;
    }

    @Override
    public void run() {
        this.callback.activity.showLoadingDialog(this.message);
    }
}
