/*
 * Runs a background loop that repeats every 6 seconds while service.syncRunning is true. Each pass
 * sends the next pending payment record unless a trade is running, and processes cancelled coupons
 * unless serviceStarted is set.
 */
package com.brilavo.smartphonepos.service;

import com.brilavo.smartphonepos.util.Logger;

class PosPollRunnable implements Runnable {

    final PosService service;

    PosPollRunnable(PosService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (service.syncRunning) {
            try {
                Logger.logInfo("", "thread: send");
                // An exception from either step is printed, and the loop still sleeps and
                // continues.
                try {
                    if (!PosService.tradeRunning) {
                        service.sendNextPayData();
                    }
                    if (!PosService.serviceStarted) {
                        service.processCancelCoupons();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // An interrupt during this sleep is caught and does not end the loop. Only
                // syncRunning turning false ends it.
                Thread.sleep(6 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        service.syncRunning = false;
    }

}
