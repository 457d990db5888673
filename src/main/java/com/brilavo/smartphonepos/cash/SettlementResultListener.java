/*
 * Reports the outcome of TraditionManager settlement to the handler held by the owning
 * ConnectThenSettleListener. It sends message 10089 with arg 7 for progress, 8 for success and 6
 * for errors or failure.
 */
package com.brilavo.smartphonepos.cash;

import android.os.Handler;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnSettlementListener;
import com.chinaums.paymentapi.userinterface.result.tradition.SettlementResult;

class SettlementResultListener
        implements OnSettlementListener {

    final ConnectThenSettleListener owner;

    SettlementResultListener(ConnectThenSettleListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int errorCode, String message) {
        Handler handler = owner.handler;
        handler.sendMessage(handler.obtainMessage(10089, 6, 6, message));
    }

    @Override
    public void onProgress(String message) {
        Handler handler = owner.handler;
        handler.sendMessage(handler.obtainMessage(10089, 7, 7, message));
    }

    @Override
    public void onResult(String code, String message, SettlementResult result) {
        // Success needs both code "00" and a non-null result.
        if ("00".equals(code) && result != null) {
            Handler handler = owner.handler;
            handler.sendMessage(handler.obtainMessage(10089, 8, 8, message));

        }
        else {
            if (message != null) {
                Handler handler = owner.handler;
                // The failure text joins code and message; for example, code "05" and message
                // "fail" give "05 fail". With a null message the code is dropped and the fixed
                // fallback text is sent.
                handler.sendMessage(handler.obtainMessage(10089, 6, 6, code + " " + message));
            } else {
                Handler handler = owner.handler;
                handler.sendMessage(handler.obtainMessage(10089, 6, 6, "数据返回异常"));

            }
        }
    }
}
