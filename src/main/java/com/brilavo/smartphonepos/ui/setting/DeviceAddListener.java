/*
 * Collects discovered devices into the list it was given, adding a device only when the activity's
 * containsDevice check does not find it there already, so repeated discovery callbacks for one
 * device leave a single entry.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.devices.DeviceListener;
import com.brilavo.smartphonepos.model.DeviceProfile;

import java.util.List;

class DeviceAddListener implements DeviceListener {
    final DevicesManageActivity activity;

    final List list;

    DeviceAddListener(final DevicesManageActivity activity2, List list) {
        activity = activity2;
        this.list = list;
    }

    @Override
    public void onDeviceFound(DeviceProfile device) {
        if (activity.containsDevice(list, device))
            return;
        list.add(device);
    }
}
