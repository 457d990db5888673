/*
 * Adds vertype and updatetype to the fields inherited from PayBackParams; the vertype accessors
 * are final, while the updatetype ones can be overridden.
 */
package com.brilavo.smartphonepos.model;

public class VersionRequestModel extends PayBackParams {

    private String vertype;
    private String updatetype;

    public String getUpdatetype() {
        return this.updatetype;
    }

    public final String getVertype() {
        return this.vertype;
    }

    public void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    public final void setVertype(String vertype) {
        this.vertype = vertype;
    }
}
