/*
 * One entry of a load log, the element type of EmvProcessResultEntity's emvLoadLog list, kept as
 * nine String fields with plain getters and setters. Nothing is parsed or checked here. Amounts,
 * dates and times keep whatever text the producer wrote, and any field never set stays null.
 */
package com.dorvovan.oaf.apiv3.emv;

public class EmvCardLoadLogEntity {
    /**
     * after and before are independent strings, and this class neither computes nor checks any
     * relation between them.
     */
    private String after;
    private String atc;
    private String before;
    private String cntCode;
    private String merName;
    private String p1;
    private String p2;
    private String transDate;
    private String transTime;

    public String getAfter() {
        return after;
    }

    public String getAtc() {
        return atc;
    }

    public String getBefore() {
        return before;
    }

    public String getCntCode() {
        return cntCode;
    }

    public String getMerName() {
        return merName;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public void setCntCode(String cntCode) {
        this.cntCode = cntCode;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
