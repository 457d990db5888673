/*
 * Relays the payment SDK's error, progress and result callbacks through runOnUiThread, so the
 * runnables that handle them do their dialog and view work on the activity's main thread.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;

class PaymentCallback implements OnCommonListener {
    final DevicesManageActivity activity;

    PaymentCallback(DevicesManageActivity activity) {
        this.activity = activity;
    }

    /**
     * The error code i is not passed on; only the message text reaches the error dialog.
     */
    public void onError(int i, final String message) {
        activity.runOnUiThread(new ShowErrorRunnable(this, message));
    }

    public void onProgress(final String message) {
        activity.runOnUiThread(new DeviceStatusRunnable(this, message));
    }

    public void onResult(String s) {
        activity.runOnUiThread(new ShowSuccessRunnable(this));
    }
}
