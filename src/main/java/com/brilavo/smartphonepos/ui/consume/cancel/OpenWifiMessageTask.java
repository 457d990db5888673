/*
 * Waits for the network and then reports to fragment.dialogHandler with its message as obj: 20091
 * on success, or 20090 after printing the stack trace. The Message comes from
 * handler.obtainMessage, but sending it through dialogHandler makes dialogHandler the receiver.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class OpenWifiMessageTask implements Runnable {
    final CanclePayFragment fragment;
    final String message;

    OpenWifiMessageTask(CanclePayFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            NetworkUtil2.waitForNetwork(this.fragment.getActivity(), "", "");
            this.fragment.dialogHandler.sendMessage(this.fragment.handler.obtainMessage(20091, this.message));
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.dialogHandler.sendMessage(this.fragment.handler.obtainMessage(20090, this.message));
        }
    }
}
