/*
 * Closes the loading dialog of PaymentCallback's activity and shows a fixed message with dialog
 * type 1, the success counterpart of ShowErrorRunnable's type 2.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.util.DialogHelper;

class ShowSuccessRunnable implements Runnable {
    final PaymentCallback listener;

    ShowSuccessRunnable(PaymentCallback listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.dismissLoadingDialog();
        DialogHelper.showMessageDialog("连接成功", 1, listener.activity.activity, ((BaseFragmentActivity) (listener.activity)).mHandler);
    }
}
