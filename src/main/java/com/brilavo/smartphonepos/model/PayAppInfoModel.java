/*
 * Holds one payment app record: amount, status, trade and refund numbers, app details and shop,
 * all as strings, plus three lists. The more list holds further PayAppInfoModel records, so the
 * data can form a tree, while payment holds strings and print holds PrintFormatData entries.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class PayAppInfoModel {
	/**
	 * Amount and discount are text, so any arithmetic on them needs parsing first, e.g. with
	 * BigDecimal.
	 */
	private String amount;
	private String status;
	private String app_logo;
	private String trade_no;
	private String remark;
	private String discount;
	private String app_id;
	/**
	 * Stored next to trade_no and refundStatus; the class does not link them.
	 */
	private String refund_trade_no;
	private String refundStatus;
	private String app_name;
	private String type;
	private String card_bag;
	private String pay_shop;
	/**
	 * Each nested record may hold its own more list, so code that walks it should recurse and stop
	 * on null or empty lists.
	 */
	private List<PayAppInfoModel> more;	//更多关于更多的信息
	private List<String> payment;	//打印类型
	private List<PrintFormatData> print;	//打印体
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApp_logo() {
		return app_logo;
	}

	public void setApp_logo(String app_logo) {
		this.app_logo = app_logo;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getRefund_trade_no() {
		return refund_trade_no;
	}

	public void setRefund_trade_no(String refund_trade_no) {
		this.refund_trade_no = refund_trade_no;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCard_bag() {
		return card_bag;
	}

	public void setCard_bag(String card_bag) {
		this.card_bag = card_bag;
	}

	public String getPay_shop() {
		return pay_shop;
	}

	public void setPay_shop(String pay_shop) {
		this.pay_shop = pay_shop;
	}

	/**
	 * Returns the stored list itself, so changes by the caller are seen by this record.
	 */
	public List<PayAppInfoModel> getMore() {
		return more;
	}

	public void setMore(List<PayAppInfoModel> more) {
		this.more = more;
	}

	public List<String> getPayment() {
		return payment;
	}

	public void setPayment(List<String> payment) {
		this.payment = payment;
	}

	public List<PrintFormatData> getPrint() {
		return print;
	}

	public void setPrint(List<PrintFormatData> print) {
		this.print = print;
	}
}
