/*
 * Handles the add-device dialog choice: index 0, the add-Bluetooth-device entry, makes the
 * activity enable Bluetooth and search.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.dialog.OptionsDialog;

class AddDeviceDialogListener implements OptionsDialog.OptionSelectListener {
    final AddBluetoothDialogRunnable holder;

    AddDeviceDialogListener(AddBluetoothDialogRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void onOptionSelected(View view, int selectedIndex) {
        // Index 1 is cancel, and it and any other index match no case, so nothing runs for them.
        switch (selectedIndex) {
            case 0:
                holder.activity.enableBluetoothAndSearch();
                break;
        }
    }
}
