package com.brilavo.smartphonepos.cash;

import android.os.Handler;

import com.chinaums.paymentapi.userinterface.TraditionManager;
import com.chinaums.paymentapi.userinterface.listener.OnCommonListener;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Connect stage of signing. When the connection reports a result, it starts doSign with the stored
 * signType and tradeData. Connect errors are posted as arg 1 and progress as arg 16.
 */
class SignConnectListener implements OnCommonListener {

  final DeviceManager outer;
  final Handler handler;
  final TraditionManager manager;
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
  public void onError(int i, String s) {
    Logger.logInfo("conn onError", i + "   " + s);
    handler.sendMessage(handler.obtainMessage(10089, 1, 1, s));

  }

  @Override
  public void onProgress(String s) {
    Logger.logInfo("onProgress", s);
    handler.sendMessage(handler.obtainMessage(10089, 16, 16, s));
  }

  @Override
  public void onResult(String s) {
    Logger.logInfo("conn onResult", s);
    // s is only logged. Every connect result goes on to signing, whatever its content.
    manager.doSign(signType, tradeData, new SignResultAdapter(this));
  }
}
