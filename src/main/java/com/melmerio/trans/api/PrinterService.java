/*
 * Static wrappers that forward printing calls to the SDK security module. printBitmap and
 * getPrinterStatus turn a RemoteException into a return code of 1, and finishPrint only prints the
 * stack trace.
 */
package com.melmerio.trans.api;

import android.graphics.Bitmap;
import android.os.RemoteException;

import sdk.bridge.SdkManager;

public class PrinterService
{

    public static StringBuffer logBuffer = new StringBuffer();

    public static int printBitmap(Bitmap bitmap){
    	int retCode = 0;
    	try
		{
			// Any other code comes straight from the module.
			retCode = SdkManager.getInstance().getSecurityModule().printBitmap(bitmap);
		}catch (RemoteException e)
		{
			e.printStackTrace();
			retCode = 1;
		}
    	return retCode;
    }
    
    public static void finishPrint(){
    	try
		{
			SdkManager.getInstance().getSecurityModule().finishPrint();
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
    }
    
    public static int getPrinterStatus(){
    	int retCode = 0;
    	try
		{
			// Outside a RemoteException, the status comes unchanged from the module.
			retCode = SdkManager.getInstance().getSecurityModule().getStatus();
		}catch (RemoteException e)
		{
			e.printStackTrace();
			retCode = 1;
		}
    	return retCode;
    }
}
