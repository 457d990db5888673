/*
 * Click listener that closes the activity it was built with.
 */
package com.brilavo.smartphonepos.ui.account;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final ActivateDeviceActivity activity;

    FinishClickListener(ActivateDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
