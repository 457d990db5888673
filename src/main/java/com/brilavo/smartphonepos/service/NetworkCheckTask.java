/*
 * Polls network availability on the service's mHandler every second until the network is up. It
 * then requests messages with "1" and stops rescheduling itself.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ImageFileUtil;

class NetworkCheckTask implements Runnable {

    final HeartbeatHandler owner;

    NetworkCheckTask(HeartbeatHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When logging is on, each check writes the availability result and the service's
        // heartbeatCounter to the log.
        if (!AppData.logOff) {
            ImageFileUtil.writeLog("", "reConnCheckNetwork:" + NetworkUtil2.isNetworkAvailable(owner.service, true)+"_"+owner.service.heartbeatCounter);
        }
        if (NetworkUtil2.isNetworkAvailable(owner.service, true)) {
            // Clears any other pending posts of this task, so a single request follows
            // reconnection.
            owner.service.mHandler.removeCallbacks(this);
            owner.service.requestMessages("1");
            return;
        } else {
            owner.service.mHandler.postDelayed(this, 1000);
        }
    }

}
