/*
 * Click listener on the trade record activity that starts TradeSearchActivity with an explicit
 * intent; the record activity is not finished here.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.Intent;
import android.view.View;

// 搜索按钮监听
class TradeRecordSearchClickListener implements View.OnClickListener {
    final TradeRecordActivity activity;

    TradeRecordSearchClickListener(TradeRecordActivity tradeRecordActivity) {
        this.activity = tradeRecordActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, TradeSearchActivity.class);
        activity.startActivity(intent);
    }
}
