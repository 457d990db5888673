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
  public void onError(int i, String s) {
    Logger.logInfo("sign onError", i + "   " + s);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, s));
  }

  @Override
  public void onProgress(String s) {
    Logger.logInfo("signonProgress", s);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 10, 10, s));
  }

  @Override
  public void onResult(String s, String s1, SignResult signResult) {
    Logger.logInfo("sign onResult", s + "   " + s1 + "  " + signResult);
    // Writing "00".equals(s) keeps a null s from throwing. Any other code is reported as an error
    // with "code message" text, or with a fixed text when s1 is null.
    if ("00".equals(s)) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 11, 11, s1));
    } else {
      if (s1 != null)
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, s + " " + s1));
      else
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 9, 9, "返回数据异常"));
    }
  }
}
