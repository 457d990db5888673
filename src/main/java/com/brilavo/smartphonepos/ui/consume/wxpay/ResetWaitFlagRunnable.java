/*
 * Clears isPaying on the fragment of the holding NetPayHandler and changes nothing else.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class ResetWaitFlagRunnable implements Runnable {
    final NetPayHandler holder;

    ResetWaitFlagRunnable(NetPayHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.isPaying = false;
    }
}
