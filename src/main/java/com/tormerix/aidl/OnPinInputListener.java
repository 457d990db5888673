/*
 * Declares the callbacks for one PIN entry session. The pad is shown first, and each key press
 * reports the entered length. The session ends in onConfirm with a PIN block, in onCancel, or in
 * onError with a code.
 */
package com.tormerix.aidl;

import android.os.RemoteException;

public abstract interface OnPinInputListener
{
  public abstract void onCancel() throws RemoteException;
  
  public abstract void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException;
  
  public abstract void onError(int errorCode) throws RemoteException;
  
  public abstract void onInput(int length, int key) throws RemoteException;
  
  public abstract void onPinpadShow(byte[] data) throws RemoteException;
}
