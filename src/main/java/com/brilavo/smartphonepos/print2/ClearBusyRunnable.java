/*
 * Clears the owning PrintBridge's requestBusy flag, but only while its activity field is non-null.
 */
package com.brilavo.smartphonepos.print2;

class ClearBusyRunnable implements Runnable {

    final PrintBridge owner;

    ClearBusyRunnable(PrintBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity != null) {
            owner.requestBusy = false;
        }
    }
}
