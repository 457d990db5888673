package com.brilavo.smartphonepos.model;

/**
 * Request of an Alipay pre-order: the order fields of its base and the user.
 */
public class AliPayModel extends OrderInfoModel {
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
