/*
 * Holds the user, shop, machine and terminal identifiers and a pftype, all strings, shared by
 * subclasses such as PayBackModel.
 */
package com.brilavo.smartphonepos.model;

public class PayBackParams {
    /**
     * The four fields other than pftype start null.
     */
    private String userid;
    private String tshopid;
    private String machinecode;
    private String terminalno;
    private String pftype;

    /**
     * Presets pftype to "3"; subclass constructors run this first, so subclasses start with that
     * value unless setPftype changes it.
     */
    public PayBackParams(){
        this.pftype= "3";
    }

    public String getMachinecode() {
        return this.machinecode;
    }

    public void setMachinecode(String value) {
        this.machinecode = value;
    }

    public String getPftype() {
        return this.pftype;
    }

    public void setPftype(String value) {
        this.pftype = value;
    }

    public String getTerminalno() {
        return this.terminalno;
    }

    public void setTerminalno(String value) {
        this.terminalno = value;
    }

    public String getTshopid() {
        return this.tshopid;
    }

    public void setTshopid(String value) {
        this.tshopid = value;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String value) {
        this.userid = value;
    }
}
