/*
 * Holds one payment option by code, icon and name, all strings. LandModel keeps a list of these in
 * its pay field.
 */
package com.brilavo.smartphonepos.model;

public class LandBuyModel {

	private String paycode;
	private String payicon;
	private String payname;

	public String getPaycode() {
		return paycode;
	}

	public String getPayicon() {
		return payicon;
	}

	public String getPayname() {
		return payname;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public void setPayicon(String payicon) {
		this.payicon = payicon;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

}
