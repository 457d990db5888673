/*
 * Does the same network wait as OpenWifiMessageTask but with no payload. Success posts 20091 with
 * a null obj and failure posts an empty 20090 to dialogHandler, so receivers take their null-obj
 * paths.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class OpenWifiTask implements Runnable {
    final CanclePayFragment fragment;

    OpenWifiTask(CanclePayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            NetworkUtil2.waitForNetwork(this.fragment.getActivity(), "", "");
            this.fragment.dialogHandler.sendMessage(this.fragment.handler.obtainMessage(20091, null));
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.dialogHandler.sendEmptyMessage(20090);
        }
    }
}
