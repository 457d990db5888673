/*
 * Pin dialog callback that, once the PIN pad screen has been created, notifies the activity's
 * consumeListener through showPinpadOver, printing a RemoteException or any other exception
 * instead of propagating it. PIN input length callbacks are ignored.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.os.RemoteException;
import android.util.Log;

import com.dorvotro.sdk.interfaces.OnPinDialogListener;

class PinpadDialogListener implements OnPinDialogListener {
    final DorvoTroActivity activity;

    PinpadDialogListener(DorvoTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnCreateOver() {
        Log.e("AIDL", "PINPAD界面创建成功");
        try {
            activity.consumeListener.showPinpadOver();
        } catch (RemoteException e3) {
            e3.printStackTrace();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    @Override
    public void OnPinInput(int pinsLen) {
    }
}
