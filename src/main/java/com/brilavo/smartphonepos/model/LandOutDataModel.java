/*
 * Carries user, shop and terminal ids plus a platform type, all null until set. Unlike
 * LandModel.setTerminalno, setTerminalno here stores any value, null and empty included, and
 * returns nothing.
 */
package com.brilavo.smartphonepos.model;

public class LandOutDataModel {

	private String userid;
	private String tshopid;
	private String terminalno;
	private String pftype;

	public String getPftype() {
		return pftype;
	}

	public String getTerminalno() {
		return terminalno;
	}

	public String getTshopid() {
		return tshopid;
	}

	public String getUserid() {
		return userid;
	}

	public void setPftype(String pftype) {
		this.pftype = pftype;
	}

	public void setTerminalno(String terminalno) {
		this.terminalno = terminalno;
	}

	public void setTshopid(String tshopid) {
		this.tshopid = tshopid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
