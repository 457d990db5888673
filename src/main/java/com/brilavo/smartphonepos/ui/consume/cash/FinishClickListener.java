/*
 * Click listener that only closes the given activity, used for the title button.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final CashPayActivity activity;

    FinishClickListener(CashPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
