/*
 * Adds a single actcode string, behind a plain getter and setter, to the fields of PayBackParams.
 */
package com.brilavo.smartphonepos.model;

public class RequestActiveModel extends PayBackParams {

    private String actcode;

    public String getActcode() {
        return actcode;
    }

    public void setActcode(String actcode) {
        this.actcode = actcode;
    }
}
