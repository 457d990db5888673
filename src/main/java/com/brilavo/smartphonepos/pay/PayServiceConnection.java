/*
 * Hands the payment-service binder to PayHelper: on connect it wraps the binder as the AIDL
 * interface and stores it in the helper's service field, which printReceipt polls; on disconnect
 * it only logs.
 */
package com.brilavo.smartphonepos.pay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brilavo.smartphonepos.util.Logger;

class PayServiceConnection implements ServiceConnection {


  final PayHelper helper;

  PayServiceConnection(PayHelper aPayHelper) {
    this.helper = aPayHelper;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    helper.service = aidl.payhelper.PayHelper.Stub.asInterface(iBinder);
    Logger.logInfo("payHelperOnServiceConnected", "");

  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    Logger.logInfo("payHelperDisConn", "");
  }
}
