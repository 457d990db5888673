/*
 * Closes the activity's loading dialog and shows the payment SDK's error message in a dialog of
 * type 2, where ShowSuccessRunnable uses 1, with dialog events going to the activity's mHandler.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.util.DialogHelper;

class ShowErrorRunnable implements Runnable {
    final PaymentCallback listener;

    final String message;

    ShowErrorRunnable(PaymentCallback listener, String s) {
        this.listener = listener;
        message = s;
    }

    public void run() {
        listener.activity.dismissLoadingDialog();
        DialogHelper.showMessageDialog(message, 2, listener.activity.activity, ((BaseFragmentActivity) (listener.activity)).mHandler);
    }
}
