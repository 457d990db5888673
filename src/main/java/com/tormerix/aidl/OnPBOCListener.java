/*
 * Declares the callbacks that a card transaction flow reports through. The flow runs from
 * onStartPBOC and card finding, through application selection, amount entry, PIN entry and card or
 * certificate confirmation, to onTransactionResult or onError. Every method may throw
 * RemoteException, so an implementation can sit behind a remote Binder call. Most steps pass their
 * details in an Intent rather than in typed parameters.
 */
package com.tormerix.aidl;

import android.content.Intent;
import android.os.RemoteException;

import java.util.List;

public abstract interface OnPBOCListener
{
  public abstract void onAARequestOnlineProcess(Intent intent) throws RemoteException;
  
  public abstract void onConfirmCardInfo(Intent intent) throws RemoteException;
  
  public abstract void onConfirmCertInfo(String certType, String certNo) throws RemoteException;
  
  public abstract void onError(Intent intent) throws RemoteException;
  
  public abstract void onFindingCard(int cardType, Intent intent) throws RemoteException;
  
  public abstract void onReadCardOfflineRecord(Intent intent) throws RemoteException;
  
  public abstract void onReadECBalance(Intent intent) throws RemoteException;
  
  public abstract void onRequestAmount() throws RemoteException;
  
  public abstract void onRequestInputPIN(boolean isOnlinePin, int retryTimes) throws RemoteException;
  
  public abstract void onSelectApplication(List<String> applications) throws RemoteException;
  
  public abstract void onStartPBOC() throws RemoteException;
  
  public abstract void onTransactionResult(int result, Intent intent) throws RemoteException;
}
