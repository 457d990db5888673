/*
 * Clears isPaying on the fragment of the holding NetPayHandler and changes nothing else.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class ResetQueryFlagRunnable implements Runnable {
    final NetPayHandler holder;

    ResetQueryFlagRunnable(NetPayHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.fragment.isPaying = false;
    }
}
