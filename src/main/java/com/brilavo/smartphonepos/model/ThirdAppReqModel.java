/*
 * Groups the values of a payment request: amounts, discount, order name, remark, a callback URL, a
 * trade number and the lines to print. Each field has a plain getter and setter, and none is
 * validated or derived from another.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class ThirdAppReqModel {
    /**
     * trade_amount, no_discount_amount and original_amount are kept as separate Strings. Nothing
     * here checks that they agree, so a caller that needs trade_amount to follow from the others
     * must compute it itself.
     */
    private String trade_amount;
    private String no_discount_amount;
    /**
     * This is a String rather than a boolean, so it holds whatever text was set, and null when
     * unset.
     */
    private String isNeedCash;
    private String original_amount;
    private String discount;
    private String notify_url;
    private String trade_no;
    /**
     * The print lines are held by reference; getPrint returns the same list that setPrint was
     * given, or null.
     */
    private List<PrintFormatData> print;
    private String remark;
    private String ord_name;
    private String card_bag;
    private String pay_shop;

    public String getCard_bag() {
        return card_bag;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIsNeedCash() {
        return isNeedCash;
    }

    public String getNo_discount_amount() {
        return no_discount_amount;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOrd_name() {
        return ord_name;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getPay_shop() {
        return pay_shop;
    }

    public List<PrintFormatData> getPrint() {
        return print;
    }

    public String getRemark() {
        return remark;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setCard_bag(String card_bag) {
        this.card_bag = card_bag;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setIsNeedCash(String isNeedCash) {
        this.isNeedCash = isNeedCash;
    }

    public void setNo_discount_amount(String no_discount_amount) {
        this.no_discount_amount = no_discount_amount;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOrd_name(String ord_name) {
        this.ord_name = ord_name;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setPay_shop(String pay_shop) {
        this.pay_shop = pay_shop;
    }

    public void setPrint(List<PrintFormatData> print) {
        this.print = print;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }
}
