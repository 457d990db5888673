/*
 * Holds the signed-in user's account, shop, terminal and platform data, along with the payment
 * options in pay. Most string fields start empty rather than null, while machinecode, isactivate,
 * pfname and the two logos start null. Two setters validate their input and report the result as a
 * boolean; the others store whatever they get.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class LandModel extends Model {

	/**
	 * Starts at -1 until setId is called.
	 */
	private long id = -1;
	private String userid = "";
	private String username = "";
	private String tshopid = "";
	private String tshopname = "";
	private String realname = "";
	private String umobile = "";
	/**
	 * The default "01" meets the two-character rule in setStaffno.
	 */
	private String staffno = "01";
	private String isgeneral = "";
	private String machinecode;
	private String generalid = "";
	private String isbuy = "";
	private String isactivate;
	private String handpw = "";
	private boolean ifchangepwd = false;
	/**
	 * Starts as an empty list, but setPay can replace it with null.
	 */
	private List<LandBuyModel> pay = new ArrayList<LandBuyModel>();
	private String terminalno = "";
	private String pfid = "1";
	private String pfname;
	private String pflogo1;
	private String pflogo2;

	public String getGeneralid() {
		return generalid;
	}

	public String getHandpw() {
		return handpw;
	}

	public long getId() {
		return id;
	}

	public String getIsactivate() {
		return isactivate;
	}

	public String getIsbuy() {
		return isbuy;
	}

	public String getIsgeneral() {
		return isgeneral;
	}

	public String getMachinecode() {
		return machinecode;
	}

	public List<LandBuyModel> getPay() {
		return pay;
	}

	/**
	 * These platform accessors are final, unlike the others in this class.
	 */
	public final String getPfid() {
		return pfid;
	}

	public final String getPflogo1() {
		return pflogo1;
	}

	public final String getPflogo2() {
		return pflogo2;
	}

	public final String getPfname() {
		return pfname;
	}

	public String getRealname() {
		return realname;
	}

	public String getStaffno() {
		return staffno;
	}

	public String getTerminalno() {
		return terminalno;
	}

	public String getTshopid() {
		return tshopid;
	}

	public String getTshopname() {
		return tshopname;
	}

	public String getUmobile() {
		return umobile;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public boolean isIfchangepwd() {
		return ifchangepwd;
	}

	public void setGeneralid(String generalid) {
		this.generalid = generalid;
	}

	public void setHandpw(String handpw) {
		this.handpw = handpw;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIfchangepwd(boolean ifchangepwd) {
		this.ifchangepwd = ifchangepwd;
	}

	public void setIsactivate(String isactivate) {
		this.isactivate = isactivate;
	}

	public void setIsbuy(String isbuy) {
		this.isbuy = isbuy;
	}

	public void setIsgeneral(String isgeneral) {
		this.isgeneral = isgeneral;
	}

	public void setMachinecode(String machinecode) {
		this.machinecode = machinecode;
	}

	public void setPay(List<LandBuyModel> pay) {
		this.pay = pay;
	}

	public final void setPfid(String pfid) {
		this.pfid = pfid;
	}

	public final void setPflogo1(String pflogo1) {
		this.pflogo1 = pflogo1;
	}

	public final void setPflogo2(String pflogo2) {
		this.pflogo2 = pflogo2;
	}

	public final void setPfname(String pfname) {
		this.pfname = pfname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	/**
	 * Accepts only a two-character string that Integer.parseInt can read. "07" is stored and
	 * returns true, while "7" and "ab" return false. "-1" also passes, since it is two characters
	 * and parses. On false, the previous value stays.
	 */
	public boolean setStaffno(String staffno) {
		boolean ifright = false;
		if (staffno != null && staffno.length() == 2) {
			try {
				Integer.parseInt(staffno);
				ifright = true;
			} catch (Exception ex) {
				ifright = false;
			}
		} else {
			ifright = false;
		}
		if (ifright) {
			this.staffno = staffno;
		}
		return ifright;
	}

	/**
	 * Stores the value and returns true for any non-null, non-empty string, whitespace such as " "
	 * included. null or "" returns false and keeps the previous terminal number.
	 */
	public boolean setTerminalno(String terminalno) {
		boolean ifright = false;
		if (terminalno != null && !terminalno.equals("")) {
			ifright = true;
			this.terminalno = terminalno;
		} else {
			ifright = false;
		}
		return ifright;
	}

	public void setTshopid(String tshopid) {
		this.tshopid = tshopid;
	}

	public void setTshopname(String tshopname) {
		this.tshopname = tshopname;
	}

	public void setUmobile(String umobile) {
		this.umobile = umobile;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
