/*
 * Holds a status with an order number, trade number and trade amount, all Strings with plain
 * accessors. status is free text, and nothing here limits it to a set of values.
 */
package com.brilavo.smartphonepos.model;

public class ThirdReturnModel {

	private String status;
	private String ord_no;
	private String trade_no;
	private String trade_amount;

	public String getOrd_no() {
		return ord_no;
	}

	public String getStatus() {
		return status;
	}

	public String getTrade_amount() {
		return trade_amount;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setOrd_no(String ord_no) {
		this.ord_no = ord_no;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTrade_amount(String trade_amount) {
		this.trade_amount = trade_amount;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

}
