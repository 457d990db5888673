/*
 * Carries seven strings: two bill ids, an amount, a terminal number, a trade type, a shop id and a
 * user id, each null until set.
 */
package com.brilavo.smartphonepos.model;

public class CancleBackModel {

    private String billid;
    private String newbillid;
    /**
     * Backs the getAmount and setAmount pair; there is no field named amount, so code working by
     * field name sees realamount while code working by accessor name sees amount.
     */
    private String realamount;
    private String terminalno;
    private String tradetype;
    private String tshopid;
    private String userid;

    public String getAmount() {
        return realamount;
    }

    public String getBillid() {
        return billid;
    }

    public String getNewbillid() {
        return newbillid;
    }

    public String getTerminalno() {
        return terminalno;
    }

    public String getTradetype() {
        return tradetype;
    }

    public String getTshopid() {
        return tshopid;
    }

    public String getUserid() {
        return userid;
    }

    public void setAmount(String realamount) {
        this.realamount = realamount;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public void setNewbillid(String newbillid) {
        this.newbillid = newbillid;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
