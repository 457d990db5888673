/*
 * Holds the terminal's payment parameters: connection settings, merchant and terminal identity,
 * server address, and printing and reversal settings. Every field is a String, the numeric ones
 * included, and every accessor is final, so subclasses cannot change how values are read or
 * stored.
 */
package com.brilavo.smartphonepos.model;

public class IPayParamModel {

	/**
	 * connPosParams, connPosWay and connectWay are stored as opaque strings; nothing here
	 * interprets or checks them.
	 */
	private String connPosParams;
	private String connPosWay;
	private String connectWay;
	private String merchantId;// 商户编号
	private String merchantName; // 商户名称
	/**
	 * Kept as text, like the print count below it, so code that uses it as a delay or count must
	 * parse it and handle a null or non-numeric value.
	 */
	private String printEachDelay; // 打印机延时
	private String printNum; // 小票打印联数
	/**
	 * The reversal count and switch are strings as well. The switch is not a boolean, so callers
	 * decide which string means on.
	 */
	private String reverseNum; //冲正次数
	private String reverseStart; //冲正开关
	/**
	 * The IP and port are not checked for format or range here, so a port outside 0 to 65535 is
	 * stored unchanged.
	 */
	private String serverIp; // 服务器ip
	private String serverPort; // 服务器端口
	private String terminalId; // 终端号
	private String terminalMainKey; // 终端主密钥
	private String terminalNum; // 终端编号
	private String tpdu;
	private String tradeSafe; //交易安全
	
	/**
	 * Final, so subclasses cannot override these plain field reads and writes.
	 */
	public final String getConnPosParams() {
		return connPosParams;
	}
	public final String getConnPosWay() {
		return connPosWay;
	}
	public final String getConnectWay() {
		return connectWay;
	}
	public final String getMerchantId() {
		return merchantId;
	}
	public final String getMerchantName() {
		return merchantName;
	}
	public final String getPrintEachDelay() {
		return printEachDelay;
	}
	public final String getPrintNum() {
		return printNum;
	}
	public final String getReverseNum() {
		return reverseNum;
	}
	public final String getReverseStart() {
		return reverseStart;
	}
	public final String getServerIp() {
		return serverIp;
	}
	public final String getServerPort() {
		return serverPort;
	}
	public final String getTerminalId() {
		return terminalId;
	}
	public final String getTerminalMainKey() {
		return terminalMainKey;
	}
	public final String getTerminalNum() {
		return terminalNum;
	}
	public final String getTpdu() {
		return tpdu;
	}
	public final String getTradeSafe() {
		return tradeSafe;
	}
	public final void setConnPosParams(String connPosParams) {
		this.connPosParams = connPosParams;
	}
	public final void setConnPosWay(String connPosWay) {
		this.connPosWay = connPosWay;
	}
	public final void setConnectWay(String connectWay) {
		this.connectWay = connectWay;
	}
	public final void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public final void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public final void setPrintEachDelay(String printEachDelay) {
		this.printEachDelay = printEachDelay;
	}
	public final void setPrintNum(String printNum) {
		this.printNum = printNum;
	}
	public final void setReverseNum(String reverseNum) {
		this.reverseNum = reverseNum;
	}
	public final void setReverseStart(String reverseStart) {
		this.reverseStart = reverseStart;
	}
	public final void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public final void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	public final void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
	public final void setTerminalMainKey(String terminalMainKey) {
		this.terminalMainKey = terminalMainKey;
	}
	public final void setTerminalNum(String terminalNum) {
		this.terminalNum = terminalNum;
	}
	public final void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}
	public final void setTradeSafe(String tradeSafe) {
		this.tradeSafe = tradeSafe;
	}
	
	
}
