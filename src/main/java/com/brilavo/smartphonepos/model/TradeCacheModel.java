/*
 * Holds one trade record, all as Strings with plain accessors and no checks: merchant number,
 * order id, vocher_no, amount, refund amount, date, type and trade_model.
 */
package com.brilavo.smartphonepos.model;

public class TradeCacheModel {

    private String merchant_no;
    private String order_id;
    private String vocher_no;
    /**
     * amt and refundAmt are separate Strings, and nothing here keeps a refund below the amount. A
     * caller must parse both and compare them itself.
     */
    private String amt;
    private String trade_model;
    /**
     * tradeDate is a String with no fixed format, so ordering records by it depends on whatever
     * text was stored.
     */
    private String tradeDate;
    private String refundAmt;
    private String type;

    public String getAmt() {
        return amt;
    }

    public String getMerchant_no() {
        return merchant_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTrade_model() {
        return trade_model;
    }

    public String getType() {
        return type;
    }

    public String getVocher_no() {
        return vocher_no;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setMerchant_no(String merchant_no) {
        this.merchant_no = merchant_no;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTrade_model(String trade_model) {
        this.trade_model = trade_model;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVocher_no(String vocher_no) {
        this.vocher_no = vocher_no;
    }
}
