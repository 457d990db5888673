/*
 * Bean for a settlement result: merchant, batch, terminal and date as text, plus counts and
 * amounts for two kinds of transaction. Each field has a plain getter and setter with no checks or
 * links between counts and amounts.
 */
package com.brilavo.smartphonepos.model;

/**
 * 结算结果实体类
 */

public class PosResultSettleModel {

	private String merchantName;
	private String merchantNo;
	private String batchNo;
	/**
	 * Counts are ints and start at 0, so an unset count cannot be told apart from a real zero.
	 */
	private int sumConsume;
	/**
	 * The field name begins with a capital B while its accessors are getBamountConsume and
	 * setBamountConsume; the amount itself is kept as text.
	 */
	private String BamountConsume;
	private int sumRefound;
	/**
	 * Same pattern as the consume amount: capital-B field, text amount, with the count in
	 * sumRefound.
	 */
	private String BamountRefound;
	private String date;
	private String terminalNo;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public int getSumConsume() {
		return sumConsume;
	}

	public void setSumConsume(int sumConsume) {
		this.sumConsume = sumConsume;
	}

	public String getBamountConsume() {
		return BamountConsume;
	}

	public void setBamountConsume(String bamountConsume) {
		BamountConsume = bamountConsume;
	}

	public int getSumRefound() {
		return sumRefound;
	}

	public void setSumRefound(int sumRefound) {
		this.sumRefound = sumRefound;
	}

	public String getBamountRefound() {
		return BamountRefound;
	}

	public void setBamountRefound(String bamountRefound) {
		BamountRefound = bamountRefound;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	/**
	 * Public no-arg constructor, so an empty object can be made and filled through the setters.
	 */
	public PosResultSettleModel() {
		super();
	}

}
