/*
 * Carries one version entry as six text fields, each null until set; every accessor is final, so a
 * subclass cannot change how they are read or written.
 */
package com.brilavo.smartphonepos.model;

public class VersionModel {

    private String pfid;
    /**
     * vercode is held as a String, so comparing two codes as numbers needs the caller to parse
     * them first; string order puts "10" before "9".
     */
    private String vercode;
    private String vercontent;
    private String vername;
    private String vertype;
    private String verurl;

    public final String getPfid() {
        return pfid;
    }

    public final String getVercode() {
        return vercode;
    }

    public final String getVercontent() {
        return vercontent;
    }

    public final String getVername() {
        return vername;
    }

    public final String getVertype() {
        return vertype;
    }

    public final String getVerurl() {
        return verurl;
    }

    public final void setPfid(String pfid) {
        this.pfid = pfid;
    }

    public final void setVercode(String vercode) {
        this.vercode = vercode;
    }

    public final void setVercontent(String vercontent) {
        this.vercontent = vercontent;
    }

    public final void setVername(String vername) {
        this.vername = vername;
    }

    public final void setVertype(String vertype) {
        this.vertype = vertype;
    }

    public final void setVerurl(String verurl) {
        this.verurl = verurl;
    }
}
