/*
 * Handles the options dialog for a non-default device, whose entries are connect now, delete, set
 * as default, disconnect and cancel. Each choice acts on the profile held by the
 * DeviceDialogRunnable and on the activity it references. Connecting needs a Bluetooth profile and
 * an enabled adapter; if the adapter is off, it opens the system enable screen instead.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.devices.DeviceAction;
import com.brilavo.smartphonepos.dialog.OptionsDialog;
import com.brilavo.smartphonepos.storage.DeviceType;

class DeviceOptionsDialogListener implements OptionsDialog.OptionSelectListener {
    final DeviceDialogRunnable holder;

    DeviceOptionsDialogListener(DeviceDialogRunnable dialogrunnable) {
        this.holder = dialogrunnable;
    }

    @Override
    public void onOptionSelected(View view, int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                // Profiles that are not Bluetooth return here, so connect does nothing for them.
                if (holder.profile.getConnectType() != DeviceType.BLUETOOTH)
                    return;
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    holder.activity.connectDevice(holder.profile);
                    break;
                }
                // With the adapter off, the pending connect action and the device are saved on the
                // activity, and the enable request is launched with request code 1.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                holder.activity.deviceAction = DeviceAction.connect;
                holder.activity.selectedDevice = holder.profile;
                holder.activity.startActivityForResult(intent, 1);
                return;

            case 1:
                holder.activity.removeDevice(holder.profile);
                break;

            case 2:
                // Index 2, labelled set as default, calls connectInBackground with the profile;
                // index 4 (cancel) matches no case.
                holder.activity.connectInBackground(holder.profile);
                break;

            case 3:
                DeviceManager.getInstance().disconnect(holder.activity.activity);
                break;
        }
    }
}
