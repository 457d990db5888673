/*
 * Chains a Bluetooth connection to a settlement. Connection errors and progress go to the caller's
 * Handler as message 10089. When the connection reports a result, settlement starts on the same
 * TraditionManager, and a SettlementResultListener reports its outcome through this object's
 * handler.
 */
package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.os.Handler;

import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;

class ConnectThenSettleListener
        implements OnCommonListener {
    final Context context;
    final DeviceManager manager;
    final Handler handler;
    final TraditionManager tradition;

    ConnectThenSettleListener(DeviceManager manager, Handler handler, TraditionManager tradition, Context context) {
        this.manager = manager;
        this.handler = handler;
        this.tradition = tradition;
        this.context = context;
    }

    @Override
    public void onError(int errorCode, String message) {
        // errorCode is dropped; only the text is sent, with arg1 and arg2 set to 1.
        this.handler.sendMessage(this.handler.obtainMessage(10089, 1, 1, message));
    }

    @Override
    public void onProgress(String message) {
        this.handler.sendMessage(this.handler.obtainMessage(10089, 16, 16, message));
    }

    @Override
    public void onResult(String result) {
        // The result string is not checked, so any connection result starts settlement.
        SettlementResultListener settlementResultListener = new SettlementResultListener(this);
        tradition.doSettlement(1, context, settlementResultListener);
    }
}
