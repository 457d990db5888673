/*
 * Extends UniBaseModel with the amounts and identifiers of one transaction, so a single object
 * carries both the six inherited values and the fields declared here. All values are Strings
 * except remark, which maps String keys to String values, and every accessor stores or returns its
 * value unchanged. Amounts are held as text, so any sum or comparison needs parsing by the caller.
 */
package com.brilavo.smartphonepos.model;

import java.util.Map;

public class UniTransData extends UniBaseModel {
	/**
	 * None of the amount fields is derived from another; actualAmount, amount, baseAmount,
	 * discountAmount, exchangeAmount and merchantCutAmount are each set on their own, so callers
	 * must keep any relation between them.
	 */
	private String actualAmount;

	private String amount;

	private String authIdenRespCode;

	private String baseAmount;

	private String cardAcquirerCode;

	private String cardIssuerCode;

	private String cardNo;

	private String discountAmount;

	private String exchangeAmount;

	private String f57;

	private String f63;

	private String merchantCutAmount;

	private String originSerialNo;

	/**
	 * remark is the only field that is not a String; the map is stored by reference, so entries
	 * added through getRemark change this object.
	 */
	private Map<String, String> remark;

	private String retriReferNo;

	private String serialNo;

	public String getActualAmount() {
		return actualAmount;
	}

	public String getAmount() {
		return amount;
	}

	public String getAuthIdenRespCode() {
		return authIdenRespCode;
	}

	public String getBaseAmount() {
		return baseAmount;
	}

	public String getCardAcquirerCode() {
		return cardAcquirerCode;
	}

	public String getCardIssuerCode() {
		return cardIssuerCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public String getExchangeAmount() {
		return exchangeAmount;
	}

	public String getF57() {
		return f57;
	}

	public String getF63() {
		return f63;
	}

	public String getMerchantCutAmount() {
		return merchantCutAmount;
	}

	public String getOriginSerialNo() {
		return originSerialNo;
	}

	public Map<String, String> getRemark() {
		return remark;
	}

	public String getRetriReferNo() {
		return retriReferNo;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setActualAmount(String actualAmount) {
		this.actualAmount = actualAmount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAuthIdenRespCode(String authIdenRespCode) {
		this.authIdenRespCode = authIdenRespCode;
	}

	public void setBaseAmount(String baseAmount) {
		this.baseAmount = baseAmount;
	}

	public void setCardAcquirerCode(String cardAcquirerCode) {
		this.cardAcquirerCode = cardAcquirerCode;
	}

	public void setCardIssuerCode(String cardIssuerCode) {
		this.cardIssuerCode = cardIssuerCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setExchangeAmount(String exchangeAmount) {
		this.exchangeAmount = exchangeAmount;
	}

	public void setF57(String f57) {
		this.f57 = f57;
	}

	public void setF63(String f63) {
		this.f63 = f63;
	}

	public void setMerchantCutAmount(String merchantCutAmount) {
		this.merchantCutAmount = merchantCutAmount;
	}

	public void setOriginSerialNo(String originSerialNo) {
		this.originSerialNo = originSerialNo;
	}

	/**
	 * Stores the caller's map itself; passing null makes getRemark return null rather than an
	 * empty map.
	 */
	public void setRemark(Map<String, String> remark) {
		this.remark = remark;
	}

	public void setRetriReferNo(String retriReferNo) {
		this.retriReferNo = retriReferNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
}
