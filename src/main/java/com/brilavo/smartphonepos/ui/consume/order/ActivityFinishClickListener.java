/*
 * Click handler that closes the ManagerTradeActivity it was given by calling finish on it,
 * whichever view was clicked.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.view.View;

class ActivityFinishClickListener implements View.OnClickListener {
    final ManagerTradeActivity activity;

    ActivityFinishClickListener(ManagerTradeActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.finish();
    }
}
