/*
 * Holds six String values shared by subclasses such as UniTransData, which inherits these fields
 * and their accessors.
 */
package com.brilavo.smartphonepos.model;

public class UniBaseModel {

	private String batchNo;

	/**
	 * date is stored as unparsed text, so its format depends on whatever was passed to setDate.
	 */
	private String date;

	private String merchantName;

	private String merchantNo;

	/**
	 * resCode is a String, so callers compare it as text; a value that was never set reads as
	 * null.
	 */
	private String resCode;

	private String terminalNo;

	public String getBatchNo() {
		return batchNo;
	}

	public String getDate() {
		return date;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public String getResCode() {
		return resCode;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}
}
