/*
 * Cancel listener for the trade detail loading dialog. It keeps the fragment it was built for and
 * does nothing when the dialog is cancelled.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

// 交易详情对话框取消监听
class TradeDetailLoadingCancelListener implements DialogInterface.OnCancelListener {
    final TradeDetailFragment fragment;

    TradeDetailLoadingCancelListener(TradeDetailFragment tradeDetailFragment) {
        this.fragment = tradeDetailFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // 空方法
    }
}
