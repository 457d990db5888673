/*
 * Answers device queries from web page script. Version strings, serial number and KSN come from
 * the accessory manager's getVersion with a selector number. Manufacturer and model come from
 * Build, and the app version comes from the package manager. SP date and time are read and written
 * as raw bytes. The capability checks, SDK version and getVID return fixed values.
 */
package com.tormerix.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

public class DeviceInfoBinder extends BaseService {
	public DeviceInfoBinder(Context androidContext) {
		this.androidContext = androidContext;
	}

	/**
	 * 获取系统版本
	 */
	@JavascriptInterface
	public String getSystemVersion() {
	 	return PosAccessoryManager.getDefault().getVersion(3);
	}
	
	/**
	 * 获取SP版本
	 */
	@JavascriptInterface
	public String getSystemSpVersion() {
		return PosAccessoryManager.getDefault().getVersion(1);
	}
	
	/**
	 * 获取厂商名称
	 */
	@JavascriptInterface
	public String getVName() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取平板型号
	 */
	@JavascriptInterface
	public String getDeviceType() {
	    return Build.MODEL;
	}
	
	/**
	 * 获取机身序列号
	 */
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public String getSN() {
		// The serial is read twice: once for the log, then again for the return value.
		String sn = PosAccessoryManager.getDefault().getVersion(7);
		LogUtil.i(DeviceInfoBinder.class, "getSN :"+sn);
		return PosAccessoryManager.getDefault().getVersion(7);

	}
   
	/**
	 * 获取KSN
	 */
	@JavascriptInterface
	public String getKSN() {
		return PosAccessoryManager.getDefault().getVersion(8);
	}
	
	/**
	 * 获取产商标识
	 */
	@JavascriptInterface
	public String getVID() {
		// Always null.
		return null;
	}
	
	/**
	 * 获取版本号
	 */
	@JavascriptInterface
	public String getVersion() {
		try {
			// Looks up this app's own package. If the name is not found, the stack trace is
			// printed and the method falls through to null.
			return androidContext.getPackageManager().getPackageInfo(androidContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取SP时间
	 */
	@JavascriptInterface
	public byte[] getSpTime() {
		// Raw bytes from the manager, passed through without parsing; setSpTime sends a caller's
		// array back the same way.
		return PosAccessoryManager.getDefault().getDateTime();
	}
	
	/**
	 * 设置SP时间
	 */
	@JavascriptInterface
	public void setSpTime(byte[] time) {
		PosAccessoryManager.getDefault().setDateTime(time);
	}
   
	/**
	 * 获取SDK版本
	 */
	@JavascriptInterface
	public String getSDKVersion() {
		// Fixed string, not read from any library.
		return "2.0.19";
	}

	@JavascriptInterface
	public boolean isSupportBeep() {
		return true;
	}

	@JavascriptInterface
	public boolean isSupportLed() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isSupportPrint() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isSupportMagCard() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isSupportIcCard() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isSupportRFCard() {
		return true;
	}
	
	@JavascriptInterface
	public boolean isSupportOffLine() {
		return true;
	}
	
}
