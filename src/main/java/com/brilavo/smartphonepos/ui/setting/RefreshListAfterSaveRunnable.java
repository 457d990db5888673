/*
 * Main-thread follow-up to SaveDeviceAndRefreshRunnable: once the device has been added to the
 * store, it asks the activity to reload its device list.
 */
package com.brilavo.smartphonepos.ui.setting;

class RefreshListAfterSaveRunnable implements Runnable {
    final SaveDeviceAndRefreshRunnable task;

    RefreshListAfterSaveRunnable(SaveDeviceAndRefreshRunnable saveDeviceAndRefreshRunnable) {
        task = saveDeviceAndRefreshRunnable;
    }

    public void run() {
        task.activity.refreshDeviceList();
    }
}
