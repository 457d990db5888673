/*
 * Holds the reply to a third-party payment: the amount figures, the cashier order number, and the
 * pmt_name and pmt_tag values, on top of whatever Model declares. All fields here are Strings with
 * plain accessors, so no amount is parsed or checked.
 */
package com.brilavo.smartphonepos.model;

public class ThirdPayReplyModel extends Model {
    /*顾客会员卡积分抵换的金额*/
    private String discount_amount;
    /*顾客会员卡支付的金额*/
    private String ignore_amount;
    /*收银终端的订单号*/
    private String ord_no;
    /*会员卡支付原始金额*/
    private String original_amount;
    /**
     * pmt_name and pmt_tag are stored as given by their setters, null included, with no checks.
     */
    private String pmt_name;
    private String pmt_tag;
    /*POS上传金额 即第三方请求的金额trade_amount*/
    private String trade_account;
    /*会员卡最终支付的总金额*/
    private String trade_amount;

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getIgnore_amount() {
        return ignore_amount;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    /**
     * trade_account and trade_amount are separate fields despite their close names, and
     * getTrade_account and getTrade_amount read different fields.
     */
    public String getTrade_account() {
        return trade_account;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setIgnore_amount(String ignore_amount) {
        this.ignore_amount = ignore_amount;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

    public void setTrade_account(String trade_account) {
        this.trade_account = trade_account;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }
}
