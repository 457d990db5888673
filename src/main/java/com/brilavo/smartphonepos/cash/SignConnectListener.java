/*
 * Connect callback for signing. It logs each event, forwards connect errors (arg1 1) and progress
 * (arg1 16) to the handler as what 10089, and on a connect result calls TraditionManager.doSign
 * with the stored sign type and trade data. The SignResultAdapter given to doSign posts the
 * signing outcome through this object's handler.
 */
package com.brilavo.smartphonepos.cash;

import android.os.Handler;

import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.brilavo.smartphonepos.util.Logger;

class SignConnectListener implements OnCommonListener {

  final DeviceManager outer;
  final Handler handler;
  final TraditionManager manager;
  /**
   * Passed unchanged as doSign's first argument.
   */
  final int signType;
  final String tradeData;

  SignConnectListener(DeviceManager outer, Handler handler, TraditionManager manager, int signType, String tradeData) {
    this.outer = outer;
    this.handler = handler;
    this.manager = manager;
    this.signType = signType;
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
    // result is only logged. Every connect result goes on to signing, whatever its content.
    manager.doSign(signType, tradeData, new SignResultAdapter(this));
  }
}
