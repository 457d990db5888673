/*
 * Click listener that finishes the trade record activity when its view is clicked, closing that
 * screen.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.view.View;

// 返回按钮监听
class TradeRecordBackClickListener implements View.OnClickListener {
    final TradeRecordActivity activity;

    TradeRecordBackClickListener(TradeRecordActivity tradeRecordActivity) {
        this.activity = tradeRecordActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
