/*
 * Plain data bean extending Model whose string fields are read and replaced through unchecked
 * getters and setters; any field that was never set stays null.
 */
package com.brilavo.smartphonepos.model;

public class AliPayBackModel extends Model {
    private String out_trade_no;
    private String pic_url;
    private String qr_type;
    /**
     * Held as text rather than a number, so a caller must parse it before doing any arithmetic.
     */
    private String total_fee;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getQr_type() {
        return qr_type;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setQr_type(String qr_type) {
        this.qr_type = qr_type;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }
}
