/*
 * Typed wrapper over the inherited Intent's extras holding the card data read during a
 * transaction: PAN and masked PAN, service code, sequence number, expiry, IC data, and track 2 in
 * plain and BCD-prefixed forms. Each field is a string extra read and written under its own key.
 * Getters return null when a field is unset, and setters return nothing.
 */
package com.tormerix.define;

import android.content.Intent;

public class OutputCardInfoData extends BaseDecoration{
	public static final String PAN_FLAG = "PAN";								//卡号
	public static final String SERVICE_CODE_FLAG = "serviceCode";				//服务代码
	public static final String MASKED_PAN_FLAG = "maskedPAN";					//掩码PAN
	public static final String CARD_SN_FLAG = "cardSequenceNumber";				//卡序列号
	public static final String EXPIRED_DATE_FLAG = "expiredDate";				//有效时间
	public static final String IC_DATA_FLAG = "ic_data";						//IC数据域
	public static final String TRACK2_FLAG = "track2";							//track2数据，不带有特殊字符
	public static final String TRACK2_HEX_STRING_FLAG = "track2Ex";				//track2数据，一个字节的 BCD码（双数， ‘  ‘ 前补 ‘ 0 ‘） + 字符串
	
	/**
	 * The only constructor takes an Intent, so a caller creating fresh output must build one
	 * first.
	 */
	public OutputCardInfoData(Intent intent) {
		super(intent);
	}
	
	/**
	 * 获取卡号
	 */
	public String getPAN(){
		return intent.getStringExtra(PAN_FLAG);
	}
	
	/**
	 * 设置卡号
	 */
	public void setPAN(String value){
		intent.putExtra(PAN_FLAG, value);
	}
	
	/**
	 * 获取服务代码
	 */
	public String getServiceCode(){
		return intent.getStringExtra(SERVICE_CODE_FLAG);
	}
	
	/**
	 * 设置服务代码
	 */
	public void setServiceCode(String value){
		intent.putExtra(SERVICE_CODE_FLAG, value);
	}

	/**
	 * 获取掩码卡号
	 */
	public String getMaskedPAN(){
		return intent.getStringExtra(MASKED_PAN_FLAG);
	}
	
	/**
	 * 设置掩码卡号
	 */
	public void setMaskedPAN(String value){
		intent.putExtra(MASKED_PAN_FLAG, value);
	}
	
	/**
	 * 获取卡序列号
	 */
	public String getCardSN(){
		return intent.getStringExtra(CARD_SN_FLAG);
	}
	
	/**
	 * 设置卡序列号
	 */
	public void setCardSN(String value){
		intent.putExtra(CARD_SN_FLAG, value);
	}

	/**
	 * 获取过期时间
	 */
	public String getExpiredDate(){
		return intent.getStringExtra(EXPIRED_DATE_FLAG);
	}
	
	/**
	 * 设置过期时间
	 */
	public void setExpiredDate(String value){
		intent.putExtra(EXPIRED_DATE_FLAG, value);
	}
	
	/**
	 * 获取IC数据域
	 */
	public String getICData(){
		// IC data here uses the key ic_data, which differs from the icData key in
		// InputPBOCOnlineData, so the two classes cannot read each other's value.
		return intent.getStringExtra(IC_DATA_FLAG);
	}
	
	/**
	 * 设置IC数据域
	 */
	public void setICData(String value){
		intent.putExtra(IC_DATA_FLAG, value);
	}
	
	/**
	 * 获取TR2数据
	 */
	public String getTrack(){
		// Track 2 is kept under two separate keys, track2 and track2Ex, so setting one form does
		// not fill the other.
		return intent.getStringExtra(TRACK2_FLAG);
	}
	
	/**
	 * 设置TR2数据
	 */
	public void setTrack(String value){
		intent.putExtra(TRACK2_FLAG, value);
	}
	
	/**
	 * 获取TR2BCD数据
	 */
	public String getTrackHexString(){
		return intent.getStringExtra(TRACK2_HEX_STRING_FLAG);
	}
	
	/**
	 * 设置TR2BCD数据
	 */
	public void setTrackHexString(String value){
		intent.putExtra(TRACK2_HEX_STRING_FLAG, value);
	}
	
}
