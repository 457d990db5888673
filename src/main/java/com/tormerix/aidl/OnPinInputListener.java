package com.tormerix.aidl;

/**
 * Callbacks for PIN entry: pad display data, each key, confirmation with a PIN block, cancellation
 * or an error code.
 */
public abstract interface OnPinInputListener
{
  public abstract void onCancel();
  
  public abstract void onConfirm(byte[] pinBlock, boolean isNonePin);
  
  public abstract void onError(int errorCode);
  
  public abstract void onInput(int length, int key);
  
  public abstract void onPinpadShow(byte[] data);
}
