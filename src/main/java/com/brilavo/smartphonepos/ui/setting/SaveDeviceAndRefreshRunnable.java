/*
 * Adds a device profile to the activity's device store on whatever thread runs it, then posts a
 * list refresh to the main looper, so the UI update runs on the main thread and only after
 * addDevice has returned.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Looper;

import com.brilavo.smartphonepos.model.DeviceProfile;

class SaveDeviceAndRefreshRunnable implements Runnable {
    final DevicesManageActivity activity;

    final DeviceProfile profile;

    SaveDeviceAndRefreshRunnable(DevicesManageActivity activity, DeviceProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    public void run() {
        activity.deviceStore.addDevice(profile);
        (new Handler(Looper.getMainLooper())).post(new RefreshListAfterSaveRunnable(this));
    }
}
