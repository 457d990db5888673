package com.tormerix.aidl;

/**
 * Receives scan results as strings plus a separate finish notification.
 */
public abstract interface OnBarcodeCallBack
{
  public abstract void onFinish();
  
  public abstract void onScanResult(String result);
}
