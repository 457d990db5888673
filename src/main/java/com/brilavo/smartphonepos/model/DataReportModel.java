/*
 * Holds one report for the date range sdate to edate, with separate lists of income rows and
 * refund rows. IncomeBean and RefundBean carry the same eleven fields, and each field is a String,
 * so amounts, counts and dates arrive as text and any sum or comparison must parse them first. The
 * outer object and both nested types are plain holders: setters store what they get and getters
 * hand it back, with no checks or conversion.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class DataReportModel {

	/**
	 * One income row, described by its payment fields pmt_name and pmt_tag and by trans_date.
	 * Because it is a static nested class, it exists apart from any DataReportModel instance, so
	 * HandoverData in this package can hold lists of it on their own.
	 */
	static public class IncomeBean {
		private String currency;
		private String currency_sign;
		private String discount_amount;
		private String ignore_amount;
		private String original_amount;
		private String pmt_name;
		private String pmt_tag;
		private String trade_amount;
		/**
		 * The spelling trade_discout_amount is shared by the field, getter and setter. Renaming
		 * the field means renaming both accessors so they stay paired.
		 */
		private String trade_discout_amount;
		private String trans_count;
		private String trans_date;

		public String getCurrency() {
			return currency;
		}

		public String getCurrency_sign() {
			return currency_sign;
		}

		public String getDiscount_amount() {
			return discount_amount;
		}

		public String getIgnore_amount() {
			return ignore_amount;
		}

		public String getOriginal_amount() {
			return original_amount;
		}

		public String getPmt_name() {
			return pmt_name;
		}

		public String getPmt_tag() {
			return pmt_tag;
		}

		public String getTrade_amount() {
			return trade_amount;
		}

		public String getTrade_discout_amount() {
			return trade_discout_amount;
		}

		public String getTrans_count() {
			return trans_count;
		}

		public String getTrans_date() {
			return trans_date;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setCurrency_sign(String currency_sign) {
			this.currency_sign = currency_sign;
		}

		public void setDiscount_amount(String discount_amount) {
			this.discount_amount = discount_amount;
		}

		public void setIgnore_amount(String ignore_amount) {
			this.ignore_amount = ignore_amount;
		}

		public void setOriginal_amount(String original_amount) {
			this.original_amount = original_amount;
		}

		public void setPmt_name(String pmt_name) {
			this.pmt_name = pmt_name;
		}

		public void setPmt_tag(String pmt_tag) {
			this.pmt_tag = pmt_tag;
		}

		public void setTrade_amount(String trade_amount) {
			this.trade_amount = trade_amount;
		}

		public void setTrade_discout_amount(String trade_discout_amount) {
			this.trade_discout_amount = trade_discout_amount;
		}

		public void setTrans_count(String trans_count) {
			this.trans_count = trans_count;
		}

		public void setTrans_date(String trans_date) {
			this.trans_date = trans_date;
		}

	}

	/**
	 * A refund row with exactly the same fields as IncomeBean but a separate type, so a RefundBean
	 * cannot go into the income list or into HandoverData.
	 */
	static public class RefundBean {
		private String currency;
		private String currency_sign;
		private String discount_amount;
		private String ignore_amount;
		private String original_amount;
		private String pmt_name;
		private String pmt_tag;
		private String trade_amount;
		private String trade_discout_amount;
		private String trans_count;
		private String trans_date;

		public String getCurrency() {
			return currency;
		}

		public String getCurrency_sign() {
			return currency_sign;
		}

		public String getDiscount_amount() {
			return discount_amount;
		}

		public String getIgnore_amount() {
			return ignore_amount;
		}

		public String getOriginal_amount() {
			return original_amount;
		}

		public String getPmt_name() {
			return pmt_name;
		}

		public String getPmt_tag() {
			return pmt_tag;
		}

		public String getTrade_amount() {
			return trade_amount;
		}

		public String getTrade_discout_amount() {
			return trade_discout_amount;
		}

		public String getTrans_count() {
			return trans_count;
		}

		public String getTrans_date() {
			return trans_date;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setCurrency_sign(String currency_sign) {
			this.currency_sign = currency_sign;
		}

		public void setDiscount_amount(String discount_amount) {
			this.discount_amount = discount_amount;
		}

		public void setIgnore_amount(String ignore_amount) {
			this.ignore_amount = ignore_amount;
		}

		public void setOriginal_amount(String original_amount) {
			this.original_amount = original_amount;
		}

		public void setPmt_name(String pmt_name) {
			this.pmt_name = pmt_name;
		}

		public void setPmt_tag(String pmt_tag) {
			this.pmt_tag = pmt_tag;
		}

		public void setTrade_amount(String trade_amount) {
			this.trade_amount = trade_amount;
		}

		public void setTrade_discout_amount(String trade_discout_amount) {
			this.trade_discout_amount = trade_discout_amount;
		}

		public void setTrans_count(String trans_count) {
			this.trans_count = trans_count;
		}

		public void setTrans_date(String trans_date) {
			this.trans_date = trans_date;
		}

	}

	/**
	 * sdate and edate are stored as given. Nothing here checks their format or that sdate comes
	 * before edate.
	 */
	private String edate;
	/**
	 * Neither list is initialised, so both stay null until set and callers need a null check
	 * before iterating.
	 */
	private List<IncomeBean> income;
	private List<RefundBean> refund;
	private String sdate;

	public String getEdate() {
		return edate;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing rows through it changes
	 * this report.
	 */
	public List<IncomeBean> getIncome() {
		return income;
	}

	public List<RefundBean> getRefund() {
		return refund;
	}

	public String getSdate() {
		return sdate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public void setIncome(List<IncomeBean> income) {
		this.income = income;
	}

	public void setRefund(List<RefundBean> refund) {
		this.refund = refund;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

}
