/*
 * Two-string holder for a qrcode value and a remark, each set and returned unchanged and null
 * until set.
 */
package com.brilavo.smartphonepos.model;

public class PayPrintData {
    private String qrcode;
    private String remark;

    public String getQrcode() {
        return qrcode;
    }

    public String getRemark() {
        return remark;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
