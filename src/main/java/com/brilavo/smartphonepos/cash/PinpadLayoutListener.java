/*
 * When the pin dialog layout is ready, stores pinDialog.getLayout() in the owner's
 * manager.pinBuffer, logs it as BCD text and passes the same buffer to
 * cancelListener.setPinpadLayout.
 */
package com.brilavo.smartphonepos.cash;

import android.util.Log;

import com.tormerix.utils.BCDHelper;
import com.dorvotro.sdk.interfaces.OnGetLayoutSucListener;

class PinpadLayoutListener implements OnGetLayoutSucListener {

  final PinpadHandler owner;

  PinpadLayoutListener(PinpadHandler owner) {
    this.owner = owner;
  }

  @Override
  public void onSuc() {
    owner.manager.pinBuffer = owner.manager.pinDialog.getLayout();
    Log.e("AIDL", "设置PINPAD布局为:" + BCDHelper.bcdToString(owner.manager.pinBuffer, 0, owner.manager.pinBuffer.length));
    try {
      // Failures from setPinpadLayout are only printed, and pinBuffer keeps the new layout either
      // way.
      owner.manager.cancelListener.setPinpadLayout(owner.manager.pinBuffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
