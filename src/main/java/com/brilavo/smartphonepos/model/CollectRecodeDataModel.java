/*
 * Holds four string identifiers plus a public format field; the identifiers go through accessors,
 * while format is read and written directly.
 */
package com.brilavo.smartphonepos.model;

public class CollectRecodeDataModel {
    private String pftype;
    private String terminalno;
    private String tshopid;
    private String userid;
    /**
     * Public, non-final and defaulting to json, so any holder can change it without a setter.
     */
    public String format = "json";

    public String getPftype() {
        return pftype;
    }

    public String getTerminalno() {
        return terminalno;
    }

    public String getTshopid() {
        return tshopid;
    }

    public String getUserid() {
        return userid;
    }

    public void setPftype(String pftype) {
        this.pftype = pftype;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    public void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
