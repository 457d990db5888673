/*
 * Pin dialog callback that calls showPinpadOver on the owner's manager.cancelListener once the
 * pinpad screen is built. Any failure there is printed rather than passed on, and key input is
 * ignored.
 */
package com.brilavo.smartphonepos.cash;

import android.os.RemoteException;
import android.util.Log;

import com.dorvotro.sdk.interfaces.OnPinDialogListener;

class PinDialogListener implements OnPinDialogListener {

  final PinpadHandler owner;

  PinDialogListener(PinpadHandler owner) {
    this.owner = owner;
  }

  @Override
  public void OnCreateOver() {
    Log.e("AIDL", "PINPAD界面创建成功");
    try {
      owner.manager.cancelListener.showPinpadOver();
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void OnPinInput(int keyCode) {
  }
}
