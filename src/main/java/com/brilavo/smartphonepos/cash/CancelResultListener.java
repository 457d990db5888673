/*
 * Reports the outcome of doCancel to the owning CancelConnectListener's handler, always as what
 * 10089 with arg1 equal to arg2. Errors post 26 or 2, progress posts 5, and success posts 3
 * carrying the CancelResult object itself. onUsingCard only logs the card number.
 */
package com.brilavo.smartphonepos.cash;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnCancelListener;
import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.brilavo.smartphonepos.util.Logger;

class CancelResultListener implements OnCancelListener {

  final CancelConnectListener owner;

  CancelResultListener(CancelConnectListener cancelConnectListener) {
    this.owner = cancelConnectListener;
  }

  @Override
  public void onError(int code, String message) {
    // Code 1005 is kept apart from other errors (26 instead of 2), and the message text is passed
    // on unchanged in both cases.
    if (1005 == code)
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 26, 26, message));
    else
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, message));
  }

  @Override
  public void onProgress(String message) {
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 5, 5, message));
  }

  @Override
  public void onResult(String retCode, String retMessage, CancelResult cancelResult) {
    // Success needs both "00" and a non-null result. Otherwise retMessage, or a fixed text when retMessage is
    // null, is posted as an error.
    if ("00".equals(retCode) && cancelResult != null) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 3, 3, cancelResult));
    } else {
      if (retMessage != null)
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, retCode + " " + retMessage));
      else
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, "数据返回异常"));
    }
  }

  @Override
  public void onUsingCard(String cardNo) {
    Logger.logInfo("onUsingCard", cardNo);
  }
}
