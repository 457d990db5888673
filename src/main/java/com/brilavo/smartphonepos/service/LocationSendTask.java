/*
 * Timer task that, unless a trade is running, chooses the fence request type, counts the attempt
 * in retryCount and has HeartbeatService report the location before AppData starts a new location
 * lookup.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

import java.util.TimerTask;

class LocationSendTask extends TimerTask {
    final HeartbeatService service;

    LocationSendTask(HeartbeatService heartbeatService) {
        super();
        service = heartbeatService;
    }

    @Override
    public void run() {
        if (!AppData.logOff) {
            String temp = (new StringBuilder()).append("currlocationTime:").append(service.retryCount).append("   ")
                    .append(service.locationPending).toString();
            Logger.logInfo("sendLocation", temp);
        }
        if (PosService.tradeRunning) {
            return;
        }
        // fenceType is 3 when the locChanged preference is set and 2 otherwise; HeartbeatHandler
        // stores the fence reply only under 2 and moves it to 3 when retryCount is 1.
        service.fenceType = PrefsStore.getBoolean(service.getApplicationContext(), "locChanged", false) ? 3 : 2;
        service.retryCount++;
        service.reportLocation();
        AppData.getInstance().startLocation();
    }
}
