/*
 * Typed wrapper over the inherited Intent's extras carrying the online result for a PBOC
 * transaction: online flag, authorization code, response code and IC data. The setters return
 * nothing, so calls do not chain.
 */
package com.tormerix.define;

import android.content.Intent;

public class InputPBOCOnlineData extends BaseDecoration{
	public static final String ONLINE_FLAG = "onlineFlag";
	public static final String AUTH_CODE_FLAG = "authCode";
	public static final String RESPONSE_CODE_FLAG = "respCode";
	public static final String IC_DATA_FLAG = "icData";
	
	public InputPBOCOnlineData() {
		super(new Intent());
	}
	public InputPBOCOnlineData(Intent intent) {
		super(intent);
	}

	/**
	 * 是否走联机流程,默认为true
	 * @return
	 */
	public boolean isOnline(){
		// Defaults to true, so an Intent without the flag is treated as online.
		return intent.getBooleanExtra(ONLINE_FLAG, true);
	}
	
	/**
	 * 获取授权码
	 * @return
	 */
	public String getAuthCode(){
		// The string getters return null when the matching extra was never set.
		return intent.getStringExtra(AUTH_CODE_FLAG);
	}
	
	/**
	 * 获取响应码
	 * @return
	 */
	public String getResponseCode(){
		return intent.getStringExtra(RESPONSE_CODE_FLAG);
	}
	
	/**
	 * 获取IC数据
	 * @return
	 */
	public String getICData(){
		return intent.getStringExtra(IC_DATA_FLAG);
	}
	
	/**
	 * 设置联机标志位
	 * @param onlineFlag
	 */
	public void setOnlineFlag(boolean onlineFlag){
		intent.putExtra(ONLINE_FLAG, onlineFlag);
	}
	
	/**
	 * 设置授权码
	 * @param authCode
	 */
	public void setAuthCode(String authCode){
		intent.putExtra(AUTH_CODE_FLAG, authCode);
	}

	/**
	 * 设置响应码
	 * @param responseCode
	 */
	public void setResponseCode(String responseCode){
		intent.putExtra(RESPONSE_CODE_FLAG, responseCode);
	}
	
	/**
	 * 设置IC数据
	 * @param icData
	 */
	public void setICData(String icData){
		intent.putExtra(IC_DATA_FLAG, icData);
	}
}
