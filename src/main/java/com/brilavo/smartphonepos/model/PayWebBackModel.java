/*
 * Plain data holder that adds sixteen String fields and two status codes to what PayBackParams
 * already carries. Every field is read and written only through its own getter and setter, with no
 * parsing, checks or links between fields, so a caller gets back exactly what it stored, null
 * included. Only trstatus has a starting value; all other fields start as null.
 */
package com.brilavo.smartphonepos.model;

public class PayWebBackModel extends PayBackParams {

    /**
     * FAIL and SUCCESS are the status texts "0" and "1". Compare them with equals, not ==, because
     * a status set from parsed or built text is a different String instance even when its
     * characters match.
     */
    public static final String FAIL = "0";
    public static final String SUCCESS = "1";


    private String billid;
    private String grouppftype;
    private String grouptype;
    private String grouppfid;
    private String cardno;
    /**
     * Both amounts are kept as text, so any sum or comparison needs the caller to parse them
     * first; no number format is enforced here.
     */
    private String realamount;
    private String mlamount;
    /**
     * Starts as "0", the same text as FAIL, so an object whose status was never set reads as
     * failed when checked with FAIL.equals(getTrstatus()).
     */
    private String trstatus = "0";
    private String orderid;
    private String payname;
    private String payfrom;
    private String verifycancel;
    private String thdstatus;
    private String paycode;
    private String type;
    private String tradetype;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTradetype() {
        return tradetype;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getGrouppftype() {
        return grouppftype;
    }

    public void setGrouppftype(String grouppftype) {
        this.grouppftype = grouppftype;
    }

    public String getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(String grouptype) {
        this.grouptype = grouptype;
    }

    public String getGrouppfid() {
        return grouppfid;
    }

    public void setGrouppfid(String grouppfid) {
        this.grouppfid = grouppfid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getRealamount() {
        return realamount;
    }

    public void setRealamount(String realamount) {
        this.realamount = realamount;
    }

    public String getMlamount() {
        return mlamount;
    }

    public void setMlamount(String mlamount) {
        this.mlamount = mlamount;
    }

    public String getTrstatus() {
        return trstatus;
    }

    /**
     * Takes any string, null included, and replaces the "0" default with no check against FAIL or
     * SUCCESS.
     */
    public void setTrstatus(String trstatus) {
        this.trstatus = trstatus;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPayfrom() {
        return payfrom;
    }

    public void setPayfrom(String payfrom) {
        this.payfrom = payfrom;
    }

    public String getVerifycancel() {
        return verifycancel;
    }

    public void setVerifycancel(String verifycancel) {
        this.verifycancel = verifycancel;
    }

    public String getThdstatus() {
        return thdstatus;
    }

    public void setThdstatus(String thdstatus) {
        this.thdstatus = thdstatus;
    }

    public String getPaycode() {
        return paycode;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }


}
