/*
 * One entry of a transaction log, the element type of EmvProcessResultEntity's emvLog list, stored
 * as nine unchecked Strings. It shares atc, cntCode, merName, transDate and transTime with
 * EmvCardLoadLogEntity. In place of that class's balance and p1/p2 fields it has amt, otherAmt,
 * curCode and serveType.
 */
package com.dorvovan.oaf.apiv3.emv;

public class EmvCardLogEntity {
    /**
     * Amounts are Strings, so a caller must parse them before doing any arithmetic, and no numeric
     * range is enforced.
     */
    private String amt;
    private String atc;
    private String cntCode;
    private String curCode;
    private String merName;
    private String otherAmt;
    private String serveType;
    private String transDate;
    private String transTime;

    public String getAmt() {
        return amt;
    }

    public String getAtc() {
        return atc;
    }

    public String getCntCode() {
        return cntCode;
    }

    public String getCurCode() {
        return curCode;
    }

    public String getMerName() {
        return merName;
    }

    public String getOtherAmt() {
        return otherAmt;
    }

    public String getServeType() {
        return serveType;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public void setCntCode(String cntCode) {
        this.cntCode = cntCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setOtherAmt(String otherAmt) {
        this.otherAmt = otherAmt;
    }

    public void setServeType(String serveType) {
        this.serveType = serveType;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
