/*
 * Marks the given profile's device id as the store's default device, then posts
 * RefreshListRunnable to the main looper, so the list is redrawn on the UI thread only after the
 * store has changed.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Handler;
import android.os.Looper;

import com.brilavo.smartphonepos.model.DeviceProfile;

class SaveDeviceRunnable implements Runnable {
    final DevicesManageActivity activity;

    final DeviceProfile profile;

    SaveDeviceRunnable(DevicesManageActivity activity, DeviceProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    public void run() {
        activity.deviceStore.setDefaultDevice(profile.getDeviceId());
        (new Handler(Looper.getMainLooper())).post(new RefreshListRunnable(this));
    }
}
