/*
 * Prepares the device before a cancel. When AppData.connectMode is 3 it switches to mobile data,
 * then posts 20088 to dialogHandler. An exception, including one from the switch, posts 20089
 * instead.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.network.NetworkUtil2;

class PrepareDeviceTask implements Runnable {
    final CanclePayFragment fragment;

    PrepareDeviceTask(CanclePayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            if (AppData.connectMode == 3) {
                NetworkUtil2.switchToMobileData(this.fragment.getActivity());
            }
            this.fragment.dialogHandler.sendEmptyMessage(20088);
        } catch (Exception e) {
            e.printStackTrace();
            this.fragment.dialogHandler.sendEmptyMessage(20089);
        }
    }
}
