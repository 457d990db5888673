/*
 * Wraps three native verification calls from the bw_verify library behind a single shared
 * instance, and skips them when the library did not load. The static block stores the load result
 * in ServiceManager. init() copies that flag into isLibExist, which starts as true, so init should
 * run before any verify method.
 */
package com.tormerix.verify;

import android.util.Log;

import com.tormerix.services.ServiceManager;

public class DataVerify {

	private boolean isLibExist = true;
	private native void VerifySelf(String  msg);
	private native void VerifyPrint(String  printStr);
	private native void VerifyData(String  datastr);


	// init data
	private static DataVerify instance = null;

	public static DataVerify getInstance() {
		if (instance == null) {
			instance = new DataVerify();
		}
		return instance;
	}

	private DataVerify(){}

	// load native library
	static{

		try{
			Log.e("VerifyService", "System.loadLibrary");
			System.loadLibrary("bw_verify");//去掉前缀和后缀
			Log.e("VerifyService", "System.loadLibrary success");
			ServiceManager.getInstence().setIsLibExist(true);
		}catch(Throwable t){
			Log.e("VerifyService", "无verify库");
			ServiceManager.getInstence().setIsLibExist(false);
		}
	}

	public void init(){
		Log.e("VerifyService", "init");
		isLibExist = ServiceManager.getInstence().getIsLibExist();
		Log.e("VerifyService", "isLibExist:" + isLibExist);
	}

	public void verifySelf(String msg){
		Log.e("VerifyService", "isLibExist:"+isLibExist);
		// The guard stops a native method from being called without its library, which would throw
		// UnsatisfiedLinkError.
		if(isLibExist)VerifySelf(msg);
	}
	public void verifyPrint(String printStr) {
		Log.e("VerifyService", "isLibExist:"+isLibExist);
		if(isLibExist)VerifyPrint(printStr);
	}
	public void verifyData(String datastr) {
		Log.e("VerifyService", "isLibExist:"+isLibExist);
		if(isLibExist)VerifyData(datastr);
	}


}
