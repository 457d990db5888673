/*
 * Refresh task: when the fragment is attached, it reloads the order page, and also calls
 * queryAdmin while AppData.adminLoaded is still false.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import com.brilavo.smartphonepos.AppData;

class TradeRecordRefreshRunnable implements  Runnable{
    final TradeRecordFragment fragment;

    TradeRecordRefreshRunnable(TradeRecordFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.queryOrderPage();
            if (!AppData.adminLoaded) {
                fragment.queryAdmin();
            }
        }
    }
}
