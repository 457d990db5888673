/*
 * Handles a choice from the device options dialog: an index inside the found-device list pairs
 * that device in the background, and any index past the list's end clears the list and starts a
 * fresh Bluetooth search.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.model.DeviceProfile;

class DeviceItemClickListener implements com.brilavo.smartphonepos.dialog.OptionsDialog.OptionSelectListener {
    final ShowDeviceListRunnable holder;

    DeviceItemClickListener(ShowDeviceListRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void onOptionSelected(View view, int selectedIndex) {
        // Example: with 3 devices in the list, index 2 pairs the third device, and index 3
        // triggers the rescan.
        if (selectedIndex < holder.devices.size()) {
            holder.activity.pairInBackground((DeviceProfile) holder.devices.get(selectedIndex));
            return;
        } else {
            holder.devices.clear();
            holder.activity.enableBluetoothAndSearch();
            return;
        }
    }
}
