package com.brilavo.smartphonepos.model;

/**
 * Request of a member's card list by the member's mobile number.
 */
public class RequestChkMemModel extends PayBackParams {
    private String umobile;

    public String getUmobile() {
        return umobile;
    }

    public void setUmobile(String umobile) {
        this.umobile = umobile;
    }
}
