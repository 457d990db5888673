package com.brilavo.smartphonepos.model;

/**
 * Reply of a verification-code request: the id of the sent SMS or mail and the masked mobile or
 * address it went to.
 */
public class SmsModel {
    private String sms_id;
    private String eml_id;
    private String mobile;
    private String email;

    public String getSms_id() {
        return sms_id;
    }

    public void setSms_id(String sms_id) {
        this.sms_id = sms_id;
    }

    public String getEml_id() {
        return eml_id;
    }

    public void setEml_id(String eml_id) {
        this.eml_id = eml_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
