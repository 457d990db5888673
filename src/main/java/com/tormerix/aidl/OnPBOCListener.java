package com.tormerix.aidl;

import android.content.Intent;

import java.util.List;

/**
 * Callbacks raised during a PBOC card transaction; most events carry their details in an Intent
 * rather than typed arguments.
 */
public abstract interface OnPBOCListener
{
  public abstract void onAARequestOnlineProcess(Intent intent);
  
  public abstract void onConfirmCardInfo(Intent intent);
  
  public abstract void onConfirmCertInfo(String certType, String certNo);
  
  public abstract void onError(Intent intent);
  
  public abstract void onFindingCard(int cardType, Intent intent);
  
  public abstract void onReadCardOfflineRecord(Intent intent);
  
  public abstract void onReadECBalance(Intent intent);
  
  public abstract void onRequestAmount();
  
  public abstract void onRequestInputPIN(boolean isOnlinePin, int retryTimes);
  
  public abstract void onSelectApplication(List<String> applications);
  
  public abstract void onStartPBOC();
  
  public abstract void onTransactionResult(int result, Intent intent);
}
