/*
 * Clears isPaying on the fragment of the holding NetPayHandler and changes nothing else.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class ResetCheckFlagRunnable implements Runnable {
    final NetPayHandler holder;

    ResetCheckFlagRunnable(NetPayHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.isPaying = false;
    }
}
