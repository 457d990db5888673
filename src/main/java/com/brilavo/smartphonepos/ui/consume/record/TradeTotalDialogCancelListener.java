/*
 * Dialog cancel listener for the totals fragment. It stores the fragment and performs no action on
 * cancel.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.DialogInterface;

// 对话框取消监听
class TradeTotalDialogCancelListener implements DialogInterface.OnCancelListener {
    final TradeTotalFragment fragment;

    TradeTotalDialogCancelListener(TradeTotalFragment tradeTotalFragment) {
        this.fragment = tradeTotalFragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // 空方法
    }
}
