/*
 * Starts the SDK. init binds SdkManager, stores the context in AppState and in this class, and
 * sets AppConstants.value from the version bytes. It then wires up the connection services and the
 * OTA logger and calls the native SystemInit. AppConstants.value is set before setContext passes
 * it to OtaLogger.init, and AppState.context is set before initSystemServices reads it. The other
 * methods forward to the SDK cashier.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.os.RemoteException;

import com.melmerio.trans.api.constants.AppConstants;
import com.melmerio.trans.api.jni.JFun;

import sdk.app.SdkCallback;
import sdk.bridge.SdkListener;
import sdk.bridge.SdkManager;

import util.ByteCodec;

public class SdkInitializer
{
	private static Context context=null;
	
    private static int initNative(int mode, byte[] version)
    {
    	// Recomputes the value init already set, then passes the raw version bytes to native code.
    	AppConstants.value = ByteCodec.bytesToString(version);
    	if(AppConstants.value!=null||!"".equals(AppConstants.value))
    		AppConstants.value = AppConstants.value.trim();
    	
		JFun.SystemInit_jni(mode, version);

		return 0;
    }
    
    public static int init(final int mode, byte[] version, Context context, SdkListener cb)
    {
    	SdkManager.getInstance().init(context.getApplicationContext(), cb);
    	
        AppState.context = context;
        SdkInitializer.context = context;
        
    	AppConstants.value = ByteCodec.bytesToString(version);
    	if(AppConstants.value!=null||!"".equals(AppConstants.value))
    		AppConstants.value = AppConstants.value.trim();
        // The context is stored as the callback only if it implements SdkCallback. Otherwise
        // AppState.sdkCallback keeps its previous value.
        if( context instanceof SdkCallback ) {
            AppState.sdkCallback = (SdkCallback)context;
        }
        
    	ConnectionState.initSystemServices();
    	
    	setContext(context);

		// The result is always 0, whatever the native call does.
		return initNative(mode, version);
    }
    
    public static String getDeviceInfo(){
    	String retVal = null;
    	try
		{
			// Returns null if the remote call fails.
			retVal = SdkManager.getInstance().getCashier().getDeviceInfo();
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
    	return retVal;
    }
    
    public static void  setMode(int mode){
    	try
		{
			SdkManager.getInstance().getCashier().setMode(mode);
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
    }
    
    public static void setContext(Context context){
    	SdkInitializer.context = context;
    	OtaLogger.init(context,AppConstants.value);
    }
    
    /**
     * An interrupt ends the sleep early. The exception is printed and not rethrown.
     */
    public static void sleepMillis(int millis){
    	try
		{
			Thread.sleep(millis);
		}catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }
}
