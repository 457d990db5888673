/*
 * Click listener that closes the refund detail activity by calling finish on it.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

class TradeRefundCloseListener implements View.OnClickListener {

    final TradeRefundDetailActivity activity;

    TradeRefundCloseListener(TradeRefundDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
