/*
 * Plain bean of four string fields with direct getters and setters; unlike the response beans it
 * does not extend Model.
 */
package com.brilavo.smartphonepos.model;

public class AliPayRequestModel {
    private String out_trade_no;
    private String terminalno;
    private String tshopid;
    private String userid;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTerminalno() {
        return terminalno;
    }

    /**
     * Declared final, so a subclass cannot override how tshopid is read or written, while the
     * other accessors stay overridable.
     */
    public final String getTshopid() {
        return tshopid;
    }

    public String getUserid() {
        return userid;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    public final void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
