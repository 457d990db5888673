/*
 * Runnable that builds and shows a two-option dialog on the device-management activity: index 0
 * adds a Bluetooth device through AddDeviceDialogListener, and index 1 is cancel.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.dialog.OptionsDialog;
import com.brilavo.smartphonepos.sxnx.R;

class AddBluetoothDialogRunnable implements Runnable {
    final DevicesManageActivity activity;

    AddBluetoothDialogRunnable(DevicesManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The dialog is stored in the activity's optionsDialog field before it is shown, replacing
        // any earlier reference.
        activity.optionsDialog = new OptionsDialog(activity.activity, new AddDeviceDialogListener(this), null, activity.getString(R.string.add_bluetooth_device), activity.getString(R.string.cancel));
        activity.optionsDialog.show();
    }
}
