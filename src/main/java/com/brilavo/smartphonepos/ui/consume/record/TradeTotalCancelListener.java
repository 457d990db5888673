/*
 * Cancel listener tied to the totals fragment. It keeps a fragment reference, but cancelling the
 * dialog triggers no action.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

// 取消监听
class TradeTotalCancelListener implements DialogInterface.OnCancelListener {
    final TradeTotalFragment fragment;

    TradeTotalCancelListener(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // 空方法
    }
}
