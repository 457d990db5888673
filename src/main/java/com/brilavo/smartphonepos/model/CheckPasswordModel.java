/*
 * Groups three strings (paypswd, tshopid and ucid) behind final accessors that store and return
 * them unchanged; each is null until set.
 */
package com.brilavo.smartphonepos.model;

public class CheckPasswordModel {

    private String paypswd;
    private String tshopid;
    private String ucid;

    public final String getPaypswd() {
        return paypswd;
    }

    public final String getTshopid() {
        return tshopid;
    }

    public final String getUcid() {
        return ucid;
    }

    public final void setPaypswd(String paypswd) {
        this.paypswd = paypswd;
    }

    public final void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }

    public final void setUcid(String ucid) {
        this.ucid = ucid;
    }
}
