package com.brilavo.smartphonepos.model;

/**
 * The order fields that the payment requests and order prints share: the amount (total_fee) and
 * the merchant's order number (out_trade_no).
 */
public class OrderInfoModel {
    private String total_fee;
    private String out_trade_no;

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
