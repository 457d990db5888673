/*
 * Clears isPaying on the fragment of the holding NetPayHandler and changes nothing else.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class ResetPayingFlagRunnable implements Runnable {
    final NetPayHandler holder;

    ResetPayingFlagRunnable(NetPayHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.isPaying = false;
    }
}
