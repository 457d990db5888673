/*
 * Extends OrderInfoModel with four text fields, code_url, spbill_create_ip, userid and qr_type,
 * each null until set.
 */
package com.brilavo.smartphonepos.model;

public class WxPayModel extends OrderInfoModel {
    private String code_url;
    private String spbill_create_ip;
    private String userid;
    private String qr_type;

    public final String getCode_url() {
        return this.code_url;
    }

    /**
     * Unlike the other accessors in this class, the qr_type getter and setter are not final and
     * can be overridden by a subclass.
     */
    public String getQr_type() {
        return this.qr_type;
    }

    public final String getSpbill_create_ip() {
        return this.spbill_create_ip;
    }

    public final String getUserid() {
        return this.userid;
    }

    public final void setCode_url(String code_url) {
        this.code_url = code_url;
    }

    public void setQr_type(String qr_type) {
        this.qr_type = qr_type;
    }

    public final void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public final void setUserid(String userid) {
        this.userid = userid;
    }
}
