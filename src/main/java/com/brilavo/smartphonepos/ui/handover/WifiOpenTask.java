/*
 * Runnable that calls the network package's waitForNetwork for the fragment's activity. If that
 * throws, the stack trace is printed and message 20090 is sent to the fragment's resultHandler.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class WifiOpenTask implements Runnable {
    final HandOverFragment fragment;

    WifiOpenTask(HandOverFragment handOverFragment) {
        this.fragment = handOverFragment;
    }

    @Override
    public void run() {
        try {
            NetworkUtil2.waitForNetwork(this.fragment.getActivity(), "", "");
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.resultHandler.sendEmptyMessage(20090);
        }
    }
}
