package com.brilavo.smartphonepos.cash;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnCancelListener;
import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Posts cancel outcomes as what 10089. Error code 1005 maps to arg 26, other errors and failed
 * results to 2, progress to 5, and success to 3 with the CancelResult as obj.
 */
class CancelResultListener implements OnCancelListener {

  final CancelConnectListener owner;

  CancelResultListener(CancelConnectListener cancelConnectListener) {
    this.owner = cancelConnectListener;
  }

  @Override
  public void onError(int i, String s) {
    if (1005 == i)
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 26, 26, s));
    else
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, s));
  }

  @Override
  public void onProgress(String s) {
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 5, 5, s));
  }

  @Override
  public void onResult(String s, String s1, CancelResult cancelResult) {
    // Success needs both "00" and a non-null result. Otherwise s1, or a fixed text when s1 is
    // null, is posted as an error.
    if ("00".equals(s) && cancelResult != null) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 3, 3, cancelResult));
    } else {
      if (s1 != null)
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, s + " " + s1));
      else
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 2, 2, "数据返回异常"));
    }
  }

  /**
   * Only logged; no message is posted.
   */
  @Override
  public void onUsingCard(String s) {
    Logger.logInfo("onUsingCard", s);
  }
}
