/*
 * Dialog cancel listener that calls cancelRequest on the BuySuccessActivity it was built with
 * whenever the dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.content.DialogInterface;

/**
 * 文件：com.brilavo.smartphonepos.ui.appmarket
 */

class BuySuccessCancelListener implements DialogInterface.OnCancelListener {

    final BuySuccessActivity activity;

    BuySuccessCancelListener(BuySuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelRequest();
    }

}
