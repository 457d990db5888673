/*
 * Runnable that clears activity.transitionLocked, so a later transition can proceed once this has
 * run.
 */
package com.brilavo.smartphonepos.ui.consume;

class TransitionUnlockTask implements Runnable {
    final ConsumeActivity activity;


    TransitionUnlockTask(ConsumeActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.transitionLocked = false;
    }
}
