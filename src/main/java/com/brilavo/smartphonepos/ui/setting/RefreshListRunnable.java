/*
 * Main-thread follow-up to SaveDeviceRunnable that reloads the activity's device list after the
 * default device has been set.
 */
package com.brilavo.smartphonepos.ui.setting;

class RefreshListRunnable implements Runnable {
    final SaveDeviceRunnable task;

    RefreshListRunnable(SaveDeviceRunnable saveDeviceRunnable) {
        task = saveDeviceRunnable;
    }

    public void run() {
        task.activity.refreshDeviceList();
    }
}
