/*
 * Carries eleven strings such as amount, discount, status, tag and use limit, stored and returned
 * unchanged with null defaults.
 */
package com.brilavo.smartphonepos.model;

public class CouponAppResultData {
    private String  amount;
    private String app_id;
    /**
     * A URL held as an unchecked string.
     */
    private String back_url;
    /**
     * Kept separate from amount; no method applies the discount to the amount.
     */
    private String discount;
    /**
     * Its getter is getIsQuickPay, so JavaBeans-style tools see a property named isQuickPay rather
     * than quickPay.
     */
    private String isQuickPay;
    private String remark;
    private String remove_fields;
    private String rows_id;
    /**
     * Text rather than an int, so status checks compare strings; null when absent.
     */
    private String status;
    private String tag;
    /**
     * Stored as text with no range check.
     */
    private String use_limit;

    public String getAmount() {
        return amount;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getBack_url() {
        return back_url;
    }

    public String getDiscount() {
        return discount;
    }

    public String getIsQuickPay() {
        return isQuickPay;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemove_fields() {
        return remove_fields;
    }

    public String getRows_id() {
        return rows_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getUse_limit() {
        return use_limit;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setBack_url(String back_url) {
        this.back_url = back_url;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setIsQuickPay(String isQuickPay) {
        this.isQuickPay = isQuickPay;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemove_fields(String remove_fields) {
        this.remove_fields = remove_fields;
    }

    public void setRows_id(String rows_id) {
        this.rows_id = rows_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUse_limit(String use_limit) {
        this.use_limit = use_limit;
    }
}
