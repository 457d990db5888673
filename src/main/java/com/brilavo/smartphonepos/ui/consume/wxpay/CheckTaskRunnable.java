/*
 * Starts one trade query when queryCount is below 200 and queryFailed is clear. It sets
 * queryFailed first, so a repeated run does not start another query.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

class CheckTaskRunnable implements Runnable {
    final NetPayFragment fragment;

    CheckTaskRunnable(NetPayFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        if(fragment.queryCount < 200 && !fragment.queryFailed) {
            fragment.queryFailed = true;
            fragment.queryTrade();
        }
    }
}
