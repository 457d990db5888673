/*
 * Runnable that calls sendNextCancelData on the service reached through the PosHandler it was
 * built with.
 */
package com.brilavo.smartphonepos.service;

class ServiceDelegateTask implements Runnable {
    final PosHandler owner;

    ServiceDelegateTask(PosHandler posHandler) {
        super();
        owner = posHandler;
    }

    @Override
    public void run() {
        owner.service.sendNextCancelData();
    }
}
