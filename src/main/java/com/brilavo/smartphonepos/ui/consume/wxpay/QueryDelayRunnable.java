/*
 * Asks the fragment of the holding NetPayHandler to schedule a status poll 3000 ms later.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class QueryDelayRunnable implements Runnable {
    final NetPayHandler holder;

    QueryDelayRunnable(NetPayHandler holder) {
        this.holder = holder;
    }
    @Override
    public void run() {
        holder.fragment.schedulePoll(3000L);
    }
}
