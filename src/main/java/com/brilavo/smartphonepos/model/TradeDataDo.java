/*
 * Holds one trade record as a flat set of text fields plus two lists, with a plain getter and
 * setter for each field and no logic between them. Every value, including the amount and time
 * fields, is stored as a String exactly as set, so parsing, formatting and validation fall to
 * callers. The related_order list holds further TradeDataDo objects, so one record can carry
 * nested records of the same shape, and app_list carries PayAppInfoModel entries. All fields start
 * as null and stay null until their setter runs.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class TradeDataDo {

    /**
     * Every scalar field below is a String with no default, so a record that was never filled
     * returns null from each getter rather than an empty string or zero.
     */
    private String add_time;

    private String currency;

    private String currency_sign;

    /**
     * Amount fields such as this one are kept as text, so a caller that adds or compares amounts
     * must parse them first, and the number format is whatever the setter was given.
     */
    private String discount_amount;

    private String diy_pmt_name;

    private String ignore_amount;

    private String ord_mct_id;

    private String ord_name;

    private String ord_no;

    private String ord_shop_id;

    private String ord_type;

    private String original_amount;

    private String original_ord_no;

    private String out_no;

    private String pmt_name;

    private String remark;

    private String scr_id;

    private String scr_true_name;

    private String scr_user_name;

    private String shop_full_name;

    private String shop_name;

    private String shop_no;

    private String status;

    private String tml_name;

    private String tml_no;

    private String trade_account;

    private String trade_amount;

    private String trade_discout_amount;

    private String trade_no;

    private String trade_pay_time;

    private String trade_qrcode;

    private String trade_result;

    private String trade_time;

    private String qrc_id;

    private String qrc_remark;

    /**
     * Nested records use this same class, so each entry can carry its own related_order list in
     * turn; the nesting depth is set only by what was stored.
     */
    private List<TradeDataDo> related_order;

    private String pmt_tag;

    private List<PayAppInfoModel> app_list;

    /**
     * Getters return the field as stored, with no copy and no fallback value.
     */
    public String getAdd_time() {
        return add_time;
    }

    public List<PayAppInfoModel> getApp_list() {
        return app_list;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_sign() {
        return currency_sign;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getDiy_pmt_name() {
        return diy_pmt_name;
    }

    public String getIgnore_amount() {
        return ignore_amount;
    }

    public String getOrd_mct_id() {
        return ord_mct_id;
    }

    public String getOrd_name() {
        return ord_name;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public String getOrd_shop_id() {
        return ord_shop_id;
    }

    public String getOrd_type() {
        return ord_type;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getOriginal_ord_no() {
        return original_ord_no;
    }

    public String getOut_no() {
        return out_no;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    public String getQrc_id() {
        return qrc_id;
    }

    public String getQrc_remark() {
        return qrc_remark;
    }

    /**
     * Returns the stored list object itself, so adding or removing entries through the returned
     * list changes this record's related orders.
     */
    public List<TradeDataDo> getRelated_order() {
        return related_order;
    }

    public String getRemark() {
        return remark;
    }

    public String getScr_id() {
        return scr_id;
    }

    public String getScr_true_name() {
        return scr_true_name;
    }

    public String getScr_user_name() {
        return scr_user_name;
    }

    public String getShop_full_name() {
        return shop_full_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_no() {
        return shop_no;
    }

    public String getStatus() {
        return status;
    }

    public String getTml_name() {
        return tml_name;
    }

    public String getTml_no() {
        return tml_no;
    }

    public String getTrade_account() {
        return trade_account;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public String getTrade_discout_amount() {
        return trade_discout_amount;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getTrade_pay_time() {
        return trade_pay_time;
    }

    public String getTrade_qrcode() {
        return trade_qrcode;
    }

    public String getTrade_result() {
        return trade_result;
    }

    public String getTrade_time() {
        return trade_time;
    }

    /**
     * Setters store the argument as given, with no checks, so null, empty or malformed text is
     * accepted and later reads return it unchanged.
     */
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes the caller makes to
     * that list show through getApp_list.
     */
    public void setApp_list(List<PayAppInfoModel> app_list) {
        this.app_list = app_list;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrency_sign(String currency_sign) {
        this.currency_sign = currency_sign;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public void setDiy_pmt_name(String diy_pmt_name) {
        this.diy_pmt_name = diy_pmt_name;
    }

    public void setIgnore_amount(String ignore_amount) {
        this.ignore_amount = ignore_amount;
    }

    public void setOrd_mct_id(String ord_mct_id) {
        this.ord_mct_id = ord_mct_id;
    }

    public void setOrd_name(String ord_name) {
        this.ord_name = ord_name;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public void setOrd_shop_id(String ord_shop_id) {
        this.ord_shop_id = ord_shop_id;
    }

    public void setOrd_type(String ord_type) {
        this.ord_type = ord_type;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setOriginal_ord_no(String original_ord_no) {
        this.original_ord_no = original_ord_no;
    }

    public void setOut_no(String out_no) {
        this.out_no = out_no;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

    public void setQrc_id(String qrc_id) {
        this.qrc_id = qrc_id;
    }

    public void setQrc_remark(String qrc_remark) {
        this.qrc_remark = qrc_remark;
    }

    /**
     * Keeps the caller's list reference; changes made to that list afterwards are visible here,
     * and passing null clears the related orders.
     */
    public void setRelated_order(List<TradeDataDo> related_order) {
        this.related_order = related_order;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScr_id(String scr_id) {
        this.scr_id = scr_id;
    }

    public void setScr_true_name(String scr_true_name) {
        this.scr_true_name = scr_true_name;
    }

    public void setScr_user_name(String scr_user_name) {
        this.scr_user_name = scr_user_name;
    }

    public void setShop_full_name(String shop_full_name) {
        this.shop_full_name = shop_full_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setShop_no(String shop_no) {
        this.shop_no = shop_no;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTml_name(String tml_name) {
        this.tml_name = tml_name;
    }

    public void setTml_no(String tml_no) {
        this.tml_no = tml_no;
    }

    public void setTrade_account(String trade_account) {
        this.trade_account = trade_account;
    }

    /**
     * Stores the text unchanged; nothing here ties trade_amount to original_amount or
     * discount_amount, so keeping those values consistent is up to the caller.
     */
    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    public void setTrade_discout_amount(String trade_discout_amount) {
        this.trade_discout_amount = trade_discout_amount;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setTrade_pay_time(String trade_pay_time) {
        this.trade_pay_time = trade_pay_time;
    }

    public void setTrade_qrcode(String trade_qrcode) {
        this.trade_qrcode = trade_qrcode;
    }

    public void setTrade_result(String trade_result) {
        this.trade_result = trade_result;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }
}
