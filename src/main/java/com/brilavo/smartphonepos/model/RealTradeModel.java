/*
 * Bean of three String values, model, voucher number and amount, behind final accessors; the
 * amount is text, so callers parse it before doing arithmetic.
 */
package com.brilavo.smartphonepos.model;

public class RealTradeModel {
	private String model;
	private String vocherno;
	private String amount;

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getVocherno() {
		return vocherno;
	}

	public final void setVocherno(String vocherno) {
		this.vocherno = vocherno;
	}

	public final String getAmount() {
		return amount;
	}

	public final void setAmount(String amount) {
		this.amount = amount;
	}
}
