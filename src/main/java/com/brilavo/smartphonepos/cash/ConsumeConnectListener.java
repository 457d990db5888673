/*
 * Connect callback for a consume trade. Every event is logged, and connect errors and progress go
 * to the handler as what 10089 with arg1 1 and 16. A connect result starts
 * TraditionManager.doConsume with the stored trade type, context and trade data.
 */
package com.brilavo.smartphonepos.cash;

import android.content.Context;
import android.os.Handler;

import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.Logger;

class ConsumeConnectListener implements OnCommonListener {

  final DeviceManager outer;
  final Handler handler;
  final TraditionManager manager;
  final int tradeType;
  final Context context;
  final String tradeData;

  ConsumeConnectListener(DeviceManager outer, Handler handler, TraditionManager manager, int tradeType, Context context, String tradeData) {
    this.outer = outer;
    this.handler = handler;
    this.manager = manager;
    this.tradeType = tradeType;
    this.context = context;
    this.tradeData = tradeData;
  }

  @Override
  public void onError(int code, String message) {
    Logger.logInfo("conn onError", code + "   " + message);
    handler.sendMessage(handler.obtainMessage(10089, 1, 1, message));

  }

  @Override
  public void onProgress(String message) {
    Logger.logInfo("onProgress", message);
    handler.sendMessage(handler.obtainMessage(10089, 16, 16, message));
  }

  @Override
  public void onResult(String result) {
    Logger.logInfo("conn onResult", result);
    // The result string is only logged, and doConsume is started for any result. Its
    // ConsumeResultListener reaches the handler through this object.
    manager.doConsume(AppData.tradeCaller, tradeType, context, tradeData, new ConsumeResultListener(this));
  }
}
