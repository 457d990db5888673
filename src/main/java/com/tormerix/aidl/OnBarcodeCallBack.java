/*
 * Callbacks for a barcode scan: onScanResult delivers a result string and onFinish marks the
 * scan's end.
 */
package com.tormerix.aidl;

import android.os.RemoteException;
public abstract interface OnBarcodeCallBack
{
  public abstract void onFinish() throws RemoteException;
  
  public abstract void onScanResult(String result) throws RemoteException;
}
