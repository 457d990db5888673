/*
 * Runs TradeManager.fetchStatus off the caller's thread and posts what 10086, with arg1 12 for
 * "00" or 15 carrying the code otherwise.
 */
package com.brilavo.smartphonepos.cash;

import android.os.Handler;

class StatusFetchTask implements Runnable {

  final TradeManager owner;

  StatusFetchTask(TradeManager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    String fetchCode = owner.fetchStatus();
    Handler handler = owner.handler;
    // destroy sets the owner's handler to null, possibly while fetchStatus is still blocking; the
    // result is then dropped.
    if (handler == null) {
      return;
    }
    if (fetchCode.equals("00")) {
      handler.sendMessage(handler.obtainMessage(10086, 12, 12));
    } else {
      handler.sendMessage(handler.obtainMessage(10086, 15, 15, fetchCode));
    }
  }
}
