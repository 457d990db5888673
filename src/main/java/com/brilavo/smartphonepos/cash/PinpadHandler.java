/*
 * Carries out PIN pad dialog steps for DeviceManager on this handler's thread, using the manager's
 * context, cardNumber and pinDialog fields. what 1 builds a PinInputDialog, 2 dismisses it and
 * clears the field, 3 passes the "len" and "key" Bundle values to refreshPin, and 4 applies a
 * layout byte array. Other what values are ignored.
 */
package com.brilavo.smartphonepos.cash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tormerix.utils.BCDHelper;
import com.brilavo.smartphonepos.widget.PinInputDialog;

class PinpadHandler extends Handler {

    final DeviceManager manager;

    PinpadHandler(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Log.e("AIDL", "显示PINPAD界面");
                manager.pinDialog = new PinInputDialog(manager.context, manager.cardNumber, "请输入银行卡密码", "0.01", new PinDialogListener(this));
                break;

            case 2:
                Log.e("AIDL", "关闭PINPAD界面");
                if (manager.pinDialog != null) {
                    manager.pinDialog.dismiss();
                    manager.pinDialog = null;
                }
                break;

            case 3:
                Log.e("AIDL", "显示密码");
                if (manager.pinDialog != null) {
                    Bundle b1 = msg.getData();
                    int len1 = b1.getInt("len");
                    int key1 = b1.getInt("key");
                    manager.pinDialog.refreshPin(len1, key1);
                }
                break;

            case 4:
                Log.e("AIDL", "设置PINPAD布局了" + BCDHelper.bcdToString((byte[]) msg.obj, 0, ((byte[]) msg.obj).length));
                byte[] buf = (byte[]) msg.obj;
                // Unlike cases 2 and 3 there is no null check here, so a dialog from what 1 must
                // already exist.
                manager.pinDialog.setPinpadLayout(buf, new PinpadLayoutListener(this));
                break;
        }
    }
}
