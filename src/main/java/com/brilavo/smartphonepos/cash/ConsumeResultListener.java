/*
 * Turns doConsume's callbacks into what 10089 messages on the owning ConsumeConnectListener's
 * handler. Errors post 26 (code 1005) or 12, progress posts 13, and a successful result posts 15
 * carrying the ConsumeResult itself. Every callback is logged first.
 */
package com.brilavo.smartphonepos.cash;

import com.chinaums.paymentapi.userinterface.listener.tradition.OnConsumeListener;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;

class ConsumeResultListener implements OnConsumeListener {

  final ConsumeConnectListener owner;

  ConsumeResultListener(ConsumeConnectListener consumeConnectListener) {
    this.owner = consumeConnectListener;
  }

  @Override
  public void onError(int code, String message) {
    Logger.logInfo("onError", code + "  " + message);
    if (1005 == code)
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 26, 26, message));
    else
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, message));
  }

  @Override
  public void onProgress(String message) {
    Logger.logInfo("onProgress", message);
    owner.handler.sendMessage(owner.handler.obtainMessage(10089, 13, 13, message));
  }

  @Override
  public void onResult(String retCode, String retMessage, ConsumeResult consumeResult) {
    Logger.logInfo("onResult", retCode + "  " + retMessage);
    // Any non-null result is written to the log file as Gson JSON before the code is checked, so
    // failed consumes are recorded too.
    if (consumeResult != null) {
      ImageFileUtil.writeLog("consumeResult", AppData.gson.toJson(consumeResult));
    }
    // A failure with retCode "A1" and retMessage "B" posts arg1 12 with the text "A1 B".
    if ("00".equals(retCode) && consumeResult != null) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10089, 15, 15, consumeResult));
    } else {
      if (retMessage != null) {
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, retCode + " " + retMessage));
      } else {
        owner.handler.sendMessage(owner.handler.obtainMessage(10089, 12, 12, "数据返回异常"));
      }
    }
  }
}
