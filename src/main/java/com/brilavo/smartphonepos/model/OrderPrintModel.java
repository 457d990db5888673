/*
 * Extends OrderInfoModel with a picture URL and a pay type, both strings.
 */
package com.brilavo.smartphonepos.model;

public class OrderPrintModel extends OrderInfoModel {
    private String pic_Url;
    /**
     * A String here, unlike MemberInfoData's int pay_type.
     */
    private String pay_type;

    public String getPic_Url() {
        return this.pic_Url;
    }

    public void setPic_Url(String value) {
        this.pic_Url = value;
    }

    public String getPay_type() {
        return this.pay_type;
    }

    public void setPay_type(String value) {
        this.pay_type = value;
    }

}
