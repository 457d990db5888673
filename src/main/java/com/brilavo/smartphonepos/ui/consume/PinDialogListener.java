/*
 * PIN pad callbacks for CheckAmtActivity. Once the PIN pad view is created, showPinpadOver is
 * called on activity.queryListener, and any RemoteException or other Exception is printed rather
 * than thrown. Digit input events are ignored.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.RemoteException;
import android.util.Log;

import com.dorvotro.sdk.interfaces.OnPinDialogListener;

class PinDialogListener implements OnPinDialogListener {
    final CheckAmtActivity activity;


    PinDialogListener(CheckAmtActivity a) {
        activity = a;
    }

    public void OnCreateOver() {
        Log.e("AIDL", "PINPAD界面创建成功");
        try {
            activity.queryListener.showPinpadOver();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnPinInput(int paramInt) {}
}
