/*
 * Plain mutable bean describing one result row: order and trade identifiers, proof fields,
 * amounts, dates, type and status, all kept as Strings. Getters and setters read and write the
 * fields directly with no checks or defaults, so an unset field is null and the order of calls
 * does not matter.
 */
package com.brilavo.smartphonepos.model;

public class PayResultData {
    /**
     * A String, not a boolean, so any flag value is compared as text, and an unset value is null
     * rather than false.
     */
    private String isproof;
    private String orderid;
    private String payname;
    private String prcontent;
    private String proofid;
    private String prooftype;
    /**
     * realamount and tramount are independent Strings; nothing here derives one from the other or
     * parses either, unlike PayModel, where realamount is a double.
     */
    private String realamount;
    /**
     * revokedate and tradedate are text with no format or ordering check, so a revoke date earlier
     * than the trade date is stored as given.
     */
    private String revokedate;
    private String tradedate;
    private String tradedetail;
    private String tradeno;
    private String tradetype;
    private String tramount;
    private String trstatus;

    public String getIsproof() {
        return isproof;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPayname() {
        return payname;
    }

    public String getPrcontent() {
        return prcontent;
    }

    public String getProofid() {
        return proofid;
    }

    public String getProoftype() {
        return prooftype;
    }

    public String getRealamount() {
        return realamount;
    }

    public String getRevokedate() {
        return revokedate;
    }

    public String getTradedate() {
        return tradedate;
    }

    public String getTradedetail() {
        return tradedetail;
    }

    public String getTradeno() {
        return tradeno;
    }

    public String getTradetype() {
        return tradetype;
    }

    public String getTramount() {
        return tramount;
    }

    public String getTrstatus() {
        return trstatus;
    }

    public void setIsproof(String isproof) {
        this.isproof = isproof;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setPrcontent(String prcontent) {
        this.prcontent = prcontent;
    }

    public void setProofid(String proofid) {
        this.proofid = proofid;
    }

    public void setProoftype(String prooftype) {
        this.prooftype = prooftype;
    }

    public void setRealamount(String realamount) {
        this.realamount = realamount;
    }

    public void setRevokedate(String revokedate) {
        this.revokedate = revokedate;
    }

    public void setTradedate(String tradedate) {
        this.tradedate = tradedate;
    }

    public void setTradedetail(String tradedetail) {
        this.tradedetail = tradedetail;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public void setTramount(String tramount) {
        this.tramount = tramount;
    }

    public void setTrstatus(String trstatus) {
        this.trstatus = trstatus;
    }
}
