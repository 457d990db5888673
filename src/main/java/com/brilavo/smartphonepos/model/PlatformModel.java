/*
 * Bean holding a platform code, name and two logo strings, each null until set.
 */
package com.brilavo.smartphonepos.model;

/**
 * @Description: 平台信息Entity
 */
public class PlatformModel {
	private String pfid; //平台Code
	private String pfname; //平台Name
	private String pflogo1; //平台Logo1
	private String pflogo2; //平台Logo2

	/**
	 * Accessors are final, so a subclass can read and write these fields but cannot change how
	 * they are read or written.
	 */
	public final String getPfid() {
		return pfid;
	}
	public final void setPfid(String pfid) {
		this.pfid = pfid;
	}
	public final String getPfname() {
		return pfname;
	}
	public final void setPfname(String pfname) {
		this.pfname = pfname;
	}
	public final String getPflogo1() {
		return pflogo1;
	}
	public final void setPflogo1(String pflogo1) {
		this.pflogo1 = pflogo1;
	}
	public final String getPflogo2() {
		return pflogo2;
	}
	public final void setPflogo2(String pflogo2) {
		this.pflogo2 = pflogo2;
	}
}
