/*
 * Holds one transaction's record as plain fields with getters and setters. TransactionDataDao
 * copies each field to and from the column of the same name. TransactionDataModel keeps the record
 * of the transaction in progress, and its reset seeds trace, batch, merchant and terminal values
 * from GlobalTransData. Amounts and numbers are kept as text; only cardtype, func and status are
 * ints.
 */
package com.dorvotro.sdk.database;

import com.tormerix.database.model.BaseModel;

/**
 * One bank-card transaction as it is kept in the transaction_data table (primary key trace):
 * func is the kind of transaction (0 sale, 1 void, 3 pre-authorisation, 5 balance), status 0 when
 * approved, cardtype 258 magnetic, 259 chip, 260 contactless.
 */
public class TransactionData extends BaseModel {
	/**
	 * Every String field may stay null, and the DAO passes nulls to the table as they are.
	 */
	private String aid;
	private String aip;
	/**
	 * Kept as text, not a number, so whatever format the caller sets is stored and printed
	 * unchanged.
	 */
	private String amount;
	private String app_lab;
	private String atc;
	private String auth_no;
	private String batch_no;
	private String card_number;
	/**
	 * Left unset it stays 0, which is none of the card kinds listed above.
	 */
	private int cardtype;
	private String csn;
	private String date_time;
	private String exp_date;
	/**
	 * Left unset it stays 0, which reads as a sale.
	 */
	private int func;
	private String iad;
	private String installmentAmount;
	private String iss_desc;
	private String issuerId2;
	/**
	 * toString prints this field and never card_number.
	 */
	private String maskedPan;
	private String merchant_name;
	private String merchant_no;
	private String oldreferenceNo;
	/**
	 * Stored as its own column like oldreferenceNo; neither plays any part in the table's key.
	 */
	private String oldtrace;
	private String operatorNo;
	private String pay_type;
	private String qrcode;
	private String referenceNo;
	/**
	 * Left unset it stays 0, which reads as approved, so a record stored without setting it looks
	 * approved.
	 */
	private int status;
	private String tc;
	private String terminal_no;
	private String ticket_no;
	/**
	 * Primary key of the table. TransactionDataModel.reset fills it with GlobalTransData's
	 * six-digit trace, such as "000042", so two records kept under the same trace share one key.
	 */
	private String trace;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAip() {
		return aip;
	}

	public void setAip(String aip) {
		this.aip = aip;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getApp_lab() {
		return app_lab;
	}

	public void setApp_lab(String app_lab) {
		this.app_lab = app_lab;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getAuth_no() {
		return auth_no;
	}

	public void setAuth_no(String auth_no) {
		this.auth_no = auth_no;
	}

	public String getBatch_no() {
		return batch_no;
	}

	public void setBatch_no(String batch_no) {
		this.batch_no = batch_no;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public int getCardtype() {
		return cardtype;
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
	}

	public String getCsn() {
		return csn;
	}

	public void setCsn(String csn) {
		this.csn = csn;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getExp_date() {
		return exp_date;
	}

	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}

	public int getFunc() {
		return func;
	}

	public void setFunc(int func) {
		this.func = func;
	}

	public String getIad() {
		return iad;
	}

	public void setIad(String iad) {
		this.iad = iad;
	}

	public String getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(String installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

	public String getIss_desc() {
		return iss_desc;
	}

	public void setIss_desc(String iss_desc) {
		this.iss_desc = iss_desc;
	}

	public String getIssuerId2() {
		return issuerId2;
	}

	public void setIssuerId2(String issuerId2) {
		this.issuerId2 = issuerId2;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public void setMaskedPan(String maskedPan) {
		this.maskedPan = maskedPan;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getOldreferenceNo() {
		return oldreferenceNo;
	}

	public void setOldreferenceNo(String oldreferenceNo) {
		this.oldreferenceNo = oldreferenceNo;
	}

	public String getOldtrace() {
		return oldtrace;
	}

	public void setOldtrace(String oldtrace) {
		this.oldtrace = oldtrace;
	}

	public String getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(String operatorNo) {
		this.operatorNo = operatorNo;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getTerminal_no() {
		return terminal_no;
	}

	public void setTerminal_no(String terminal_no) {
		this.terminal_no = terminal_no;
	}

	public String getTicket_no() {
		return ticket_no;
	}

	public void setTicket_no(String ticket_no) {
		this.ticket_no = ticket_no;
	}

	public String getTrace() {
		return trace;
	}

	/**
	 * Changing the trace changes the key under which the DAO stores this record.
	 */
	public void setTrace(String trace) {
		this.trace = trace;
	}

	@Override
	public String toString() {
		// Prints only trace, func, amount, status, referenceNo and maskedPan, so log lines carry
		// the masked number and not card_number.
		return "TransactionData[trace=" + trace + ", func=" + func + ", amount=" + amount + ", status=" + status
				+ ", referenceNo=" + referenceNo + ", maskedPan=" + maskedPan + "]";
	}
}
