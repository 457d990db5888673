/*
 * Carries one app's description, download link, platform, shop id and two version strings, with
 * plain accessors and no parsing.
 */
package com.brilavo.smartphonepos.model;

public class ThirdAppInfoData {
	private String depict;
	private String downurl;
	private String platform;
	private String shopid;
	/**
	 * ver and verval are stored side by side as Strings; nothing here compares them or checks that
	 * either is numeric.
	 */
	private String ver;
	private String verval;

	public String getDepict() {
		return depict;
	}

	public String getDownurl() {
		return downurl;
	}

	public String getPlatform() {
		return platform;
	}

	public String getShopid() {
		return shopid;
	}

	public String getVer() {
		return ver;
	}

	public String getVerval() {
		return verval;
	}

	public void setDepict(String depict) {
		this.depict = depict;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setVerval(String verval) {
		this.verval = verval;
	}
}
