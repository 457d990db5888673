/*
 * Plain data bean extending Model: each private field is read and overwritten through a matching
 * getter and setter with no validation, so any string field that was never set stays null.
 */
package com.brilavo.smartphonepos.model;

public class AliCancleTradeModel extends Model{

    private String buyer_logon_id;
    private String fund_change;
    private String out_trade_no;
    /**
     * This is the one numeric field, and it reads 0.0 until set, so an unset refund cannot be told
     * apart from a refund of zero.
     */
    private double refund_amount;

    public String getBuyer_logon_id() {
        return buyer_logon_id;
    }

    public String getFund_change() {
        return fund_change;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public double getRefund_amount() {
        return refund_amount;
    }

    public void setBuyer_logon_id(String buyer_logon_id) {
        this.buyer_logon_id = buyer_logon_id;
    }

    public void setFund_change(String fund_change) {
        this.fund_change = fund_change;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setRefund_amount(double refund_amount) {
        this.refund_amount = refund_amount;
    }
}
