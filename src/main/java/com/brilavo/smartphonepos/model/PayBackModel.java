/*
 * Holds the result of a payment: status, pay code, amounts, coupon, group and card details, order
 * and bill ids and a pay name, all strings. It extends PayBackParams, so each instance also
 * carries the user, shop, machine and terminal fields, with pftype preset to "3" by the parent
 * constructor. getAmount and setAmount are a second pair of accessors for realamount.
 */
package com.brilavo.smartphonepos.model;

public class PayBackModel extends PayBackParams {

    /**
     * Starts as FAIL ("0"); it only reads SUCCESS ("1") after setTrstatus is called with that
     * value.
     */
    private String trstatus = PayBackModel.FAIL;
    /**
     * Every field other than trstatus starts null.
     */
    private String paycode;
    private String chargeamount;
    private String tradetype;
    private String grouptype;
    private String type;
    private String ulcoupon;
    private String grouppfid;
    private String grouppftype;
    /**
     * Named like the ucid in MemberModel and MemberInfoData; all three hold it as a string.
     */
    private String ucid;
    private String realamount;
    private String mlamount;
    private String thdstatus;
    private String cardno;
    private String payfrom;
    private String orderid;
    private String billid;
    private String payname;

    private String verifycancel;

    /**
     * FAIL can be used in the field initializer above because it is a compile-time constant.
     */
    public static final String FAIL = "0";
    public static final String SUCCESS = "1";


    /**
     * Reads realamount, so getAmount and getRealamount always return the same value.
     */
    public String getAmount() {
        return this.realamount;
    }

    /**
     * Writes realamount: after setAmount("12.50"), getRealamount() returns "12.50", and a later
     * setRealamount replaces it for both getters.
     */
    public void setAmount(String value) {
        this.realamount = value;
    }

    public String getBillid() {
        return this.billid;
    }

    public void setBillid(String value) {
        this.billid = value;
    }

    public String getCardno() {
        return this.cardno;
    }

    public void setCardno(String value) {
        this.cardno = value;
    }

    public String getChargeamount() {
        return this.chargeamount;
    }

    public void setChargeamount(String value) {
        this.chargeamount = value;
    }

    public String getGrouppfid() {
        return this.grouppfid;
    }

    public void setGrouppfid(String value) {
        this.grouppfid = value;
    }

    public String getGrouppftype() {
        return this.grouppftype;
    }

    public void setGrouppftype(String value) {
        this.grouppftype = value;
    }

    public String getGrouptype() {
        return this.grouptype;
    }

    public void setGrouptype(String value) {
        this.grouptype = value;
    }

    public String getMlamount() {
        return this.mlamount;
    }

    public void setMlamount(String value) {
        this.mlamount = value;
    }

    public String getOrderid() {
        return this.orderid;
    }

    public void setOrderid(String value) {
        this.orderid = value;
    }

    public String getPaycode() {
        return this.paycode;
    }

    public void setPaycode(String value) {
        this.paycode = value;
    }

    public String getPayfrom() {
        return this.payfrom;
    }

    public void setPayfrom(String value) {
        this.payfrom = value;
    }

    public String getPayname() {
        return this.payname;
    }

    public void setPayname(String value) {
        this.payname = value;
    }

    public String getRealamount() {
        return this.realamount;
    }

    /**
     * 实付金额
     */
    public void setRealamount(String value) {
        this.realamount = value;
    }

    public String getThdstatus() {
        return this.thdstatus;
    }

    public void setThdstatus(String value) {
        this.thdstatus = value;
    }

    public String getTradetype() {
        return this.tradetype;
    }

    public void setTradetype(String value) {
        this.tradetype = value;
    }

    /**
     * Compare with SUCCESS.equals(getTrstatus()), so a null stored by setTrstatus(null) does not
     * throw.
     */
    public String getTrstatus() {
        return this.trstatus;
    }

    public void setTrstatus(String value) {
        this.trstatus = value;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getUcid() {
        return this.ucid;
    }

    public void setUcid(String value) {
        this.ucid = value;
    }

    public String getUlcoupon() {
        return this.ulcoupon;
    }

    public void setUlcoupon(String value) {
        this.ulcoupon = value;
    }

    /**
     * Declared final, so subclasses cannot override these accessors, unlike the others in this
     * class.
     */
    public final String getVerifycancel() {
        return this.verifycancel;
    }

    public final void setVerifycancel(String value) {
        this.verifycancel = value;
    }
}
