/*
 * Runnable that opens the options dialog for one device, choosing the listener and the option list
 * by whether the profile is the default device.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.dialog.OptionsDialog;

class DeviceDialogRunnable implements Runnable {
    final DevicesManageActivity activity;
    final DeviceProfile profile;

    DeviceDialogRunnable(DevicesManageActivity activity, DeviceProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void run() {
        OptionsDialog optionsdialog;
        // The default device's list has no set-as-default entry, so indexes differ between the
        // lists: disconnect is 2 here and 3 in the other list.
        if (activity.isDefaultDevice(profile)) {
            optionsdialog = new OptionsDialog(activity.activity, new DeviceConnectDialogListener(this), null, "立即连接", "删除设备", "断开连接", "取消");
        } else {
            optionsdialog = new OptionsDialog(activity.activity, new DeviceOptionsDialogListener(this), null, "立即连接","删除设备", "设为默认", "断开连接", "取消");
        }
        // Kept on the activity so its optionsDialog reference points at the dialog being shown.
        activity.optionsDialog = optionsdialog;
        activity.optionsDialog.show();
    }
}
