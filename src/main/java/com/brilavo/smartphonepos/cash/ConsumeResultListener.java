package com.brilavo.smartphonepos.cash;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnConsumeListener;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;

/**
 * Posts consume outcomes as what 10089. Error code 1005 maps to arg 26, other errors and failed
 * results to 12, progress to 13, and success to 15 with the ConsumeResult as obj.
 */
class ConsumeResultListener implements OnConsumeListener {

  final ConsumeConnectListener owner;

  ConsumeResultListener(ConsumeConnectListener consumeConnectListener) {
    this.owner = consumeConnectListener;
  }

  @Override
  public void onError(int i, String s) {
    Logger.logInfo("onError", i + "  " + s);
    if (1005 == i)
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 26, 26, s));
    else
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, s));
  }

  @Override
  public void onProgress(String s) {
    Logger.logInfo("onProgress", s);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 13, 13, s));
  }

  @Override
  public void onResult(String s, String s1, ConsumeResult consumeResult) {
    Logger.logInfo("onResult", s + "  " + s1);
    // Any result that is present is written to the log file as JSON before dispatch, including
    // failed ones.
    if (consumeResult != null) {
      ImageFileUtil.writeLog("consumeResult", AppData.gson.toJson(consumeResult));
    }
    // Success needs both code "00" and a non-null result. "00" with a null result is posted as an
    // error.
    if ("00".equals(s) && consumeResult != null) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 15, 15, consumeResult));
    } else {
      if (s1 != null) {
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, s + " " + s1));
      } else {
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, "数据返回异常"));
      }
    }
  }
}
