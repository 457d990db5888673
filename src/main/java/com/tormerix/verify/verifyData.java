/*
 * Holds the app, version and transaction fields used for verification, and serialises them either
 * as a "##"-joined record or as the print text alone.
 */
package com.tormerix.verify;

public class verifyData {

	public int type=0;//显示数据类型
	public String apVersion=null;//安全模块版本
	public String sdkVersion=null;//sdk 版本
	public String appVersion=null;//app 版本号
	public String appPackageName=null;//APP 包名
	public String appName=null;//app 名称
	public String amt=null;		//交易金额
	public String time=null;//交易时间
	public String cardType=null;//卡类型
	public String cardNo=null;//加密卡号密文
	public String printStr=null;//打印内容

	/**
	 * Resets only the transaction fields, so type and the version and app identity fields carry
	 * over to the next transaction.
	 */
	public void Clear(){
		amt=null;
		time=null;
		cardType=null;
		cardNo=null;
		printStr=null;
	}
	public String toDString() {
		// Fields are joined in a fixed order, and any null field appears as the text "null"; type
		// and printStr are left out.
		return
				apVersion +"##"+
				sdkVersion+"##" +
				appVersion+"##" +
				appPackageName+"##" +
				appName+"##" +
				amt+"##" +
				time+"##" +
				cardType+"##" +
				cardNo;
	}
	public String toPString() {
		return printStr;
	}
	@Override
	public String toString() {
		return "verifyData [type=" + type + ", apVersion"+ apVersion +", sdkVersion="+sdkVersion+ ", appVersion=" + appVersion
				+ ", appPackageName=" + appPackageName + ", appName="
				+ appName + ", amt=" + amt + ", time="
				+ time + ", cardType=" + cardType
				+ ", cardNo=" + cardNo + ", printStr="
				+ printStr + "]";
	}


}
