package com.brilavo.smartphonepos.cash;

/**
 * Runs fetchStatus on its own thread. Posts what 10086 with arg 12 for "00", otherwise arg 15 with
 * the returned code as obj.
 */
class StatusFetchTask implements Runnable {

  final TradeManager owner;

  StatusFetchTask(TradeManager owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    String fetchCode = owner.fetchStatus();
    if (fetchCode.equals("00")) {
      owner.handler.sendMessage(owner.handler.obtainMessage(10086, 12, 12));
    } else {
      owner.handler.sendMessage(owner.handler.obtainMessage(10086, 15, 15, fetchCode));
    }
  }
}
