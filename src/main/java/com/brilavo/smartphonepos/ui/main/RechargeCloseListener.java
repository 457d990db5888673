/*
 * Closes RechargeActivity by calling finish when the view it is attached to is clicked.
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;

class RechargeCloseListener implements View.OnClickListener {
    final RechargeActivity activity;

    RechargeCloseListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
