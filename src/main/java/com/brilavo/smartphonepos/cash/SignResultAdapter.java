package com.brilavo.smartphonepos.cash;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnSignListener;
import com.chinaums.paymentapi.userinterface.result.tradition.SignResult;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Forwards sign outcomes to the owner's handler as what 10089. arg 9 means an error, 10 means
 * progress, and 11 means success with s1 as obj.
 */
class SignResultAdapter implements OnSignListener {

  final SignConnectListener owner;

  SignResultAdapter(SignConnectListener owner) {
    this.owner = owner;
  }

  @Override
  public void onError(int code, String message) {
    Logger.logInfo("sign onError", code + "   " + message);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, message));
  }

  @Override
  public void onProgress(String message) {
    Logger.logInfo("signonProgress", message);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 10, 10, message));
  }

  @Override
  public void onResult(String retCode, String retMessage, SignResult signResult) {
    Logger.logInfo("sign onResult", retCode + "   " + retMessage + "  " + signResult);
    // Writing "00".equals(retCode) keeps a null retCode from throwing. Any other code is reported as an error
    // with "code message" text, or with a fixed text when retMessage is null.
    if ("00".equals(retCode)) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 11, 11, retMessage));
    } else {
      if (retMessage != null)
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, retCode + " " + retMessage));
      else
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, "返回数据异常"));
    }
  }
}
