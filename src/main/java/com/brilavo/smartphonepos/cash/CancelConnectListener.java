/*
 * Connect callback for a cancel. When the trade connection reports a result, it starts
 * TraditionManager.doCancel with the stored context and trade data, and hands it a
 * CancelResultListener that reads the handler from this object. Connect errors and progress are
 * only forwarded to the handler as what 10089.
 */
package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.os.Handler;

import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.brilavo.smartphonepos.AppData;

class CancelConnectListener implements OnCommonListener {

  final DeviceManager outer;
  final Handler handler;
  final TraditionManager manager;
  final Context context;
  final String tradeData;

  CancelConnectListener(DeviceManager outer, Handler handler, TraditionManager manager, Context context, String tradeData) {
    this.outer = outer;
    this.handler = handler;
    this.manager = manager;
    this.context = context;
    this.tradeData = tradeData;
  }

  @Override
  public void onError(int code, String message) {
    handler.sendMessage(handler.obtainMessage(10089, 1, 1, message));

  }

  @Override
  public void onProgress(String message) {
    handler.sendMessage(handler.obtainMessage(10089, 16, 16, message));
  }

  @Override
  public void onResult(String result) {
    // The connect result string is ignored. 1 is passed as doCancel's int argument, where the
    // consume path passes its tradeType.
    manager.doCancel(AppData.tradeCaller, 1, context, tradeData, new CancelResultListener(this));
  }
}
