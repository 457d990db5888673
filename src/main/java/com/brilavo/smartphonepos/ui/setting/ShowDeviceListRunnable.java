/*
 * Finishes a device scan: it stops discovery and closes the loading dialog, then either reports
 * that no device was found or lists the found devices' names in an OptionsDialog whose choice goes
 * to DeviceItemClickListener.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.dialog.OptionsDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;

import java.util.List;

class ShowDeviceListRunnable implements Runnable {
    final DevicesManageActivity activity;

    final List devices;

    ShowDeviceListRunnable(DevicesManageActivity activity, List list) {
        this.activity = activity;
        devices = list;
    }

    public void run() {

        // Discovery ends before the results are shown, so the scan is not still running while the
        // user picks.
        activity.scanner.stopDiscovery();
        activity.dismissLoadingDialog();
        if (devices.size() == 0) {
            DialogHelper.showMessageDialog(activity.getString(R.string.no_bt_device), 2, activity.activity, activity.handler);
            return;
        } else {
            (new OptionsDialog(activity, new DeviceItemClickListener(this), null, activity.deviceNames(devices))).show();
            return;
        }
    }
}
