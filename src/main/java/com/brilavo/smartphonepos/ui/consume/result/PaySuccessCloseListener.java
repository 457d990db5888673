/*
 * Click listener installed on the payment success title's left button; it finishes
 * PaySuccessActivity and with it the success screen.
 */
package com.brilavo.smartphonepos.ui.consume.result;

import android.view.View;

class PaySuccessCloseListener implements View.OnClickListener {

    final PaySuccessActivity activity;

    PaySuccessCloseListener(PaySuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
