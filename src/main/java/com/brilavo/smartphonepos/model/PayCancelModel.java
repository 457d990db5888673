/*
 * Plain mutable bean that holds one record's identifiers, payment-method tags, shop names and
 * other descriptive strings, plus amounts and times. Each value has a getter and setter pair that
 * reads or writes the field directly, with no validation or conversion. Every scalar value,
 * amounts and times included, is kept as a String, so any parsing, rounding or arithmetic happens
 * in the caller. Besides the scalars it holds two lists and one string map, which are stored and
 * handed back by reference, not copied. No field has an initializer, so each reads as null until
 * its setter runs, and setters may be called in any order.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;
import java.util.Map;

public class PayCancelModel {
    /**
     * Set and returned as the same list object, so adding to the list a caller got from
     * getApp_list changes this model; null until setApp_list is called.
     */
    private List<PayAppInfoModel> app_list;
    private String currency;
    private String currency_sign;
    /**
     * Free-form string pairs kept alongside the fixed fields; the map is neither copied nor
     * checked, so null keys or values pass through exactly as the supplied map allows.
     */
    private Map<String,String> extra;
    private String ord_mct_id;
    private String ord_no;
    private String ord_shop_id;
    /**
     * Held separately from ord_no; nothing here links or compares the two, so keeping them
     * consistent is up to whoever fills the model.
     */
    private String original_ord_no;
    private String out_no;

    /**
     * Reads pay_type, which is declared further down; Java lets methods use fields declared later
     * in the class, so where the accessor sits has no effect on behaviour.
     */
    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    private String pay_type;
    private String pmt_name;
    private String pmt_tag;
    private String pre_authorized;
    private String qrc_id;
    private String qrc_remark;

    /**
     * Returns the time exactly as the text was set; no format is checked, so an empty or malformed
     * value comes back unchanged.
     */
    public String getRefund_time() {
        return refund_time;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }

    private String refund_time;
    /**
     * Same reference behaviour as app_list: setRelated_order stores the caller's list and
     * getRelated_order returns that same object.
     */
    private List<TradeDataDo> related_order;
    private String remark;
    private String scr_id;
    private String scr_true_name;
    private String scr_user_name;
    private String shop_full_name;
    private String shop_name;
    private String tml_name;
    private String tml_no;
    /**
     * Kept as text, so "12.50" and "12.5" are different values to equals(); callers parse before
     * any arithmetic, and nothing here ties trade_amount to trade_discout_amount.
     */
    private String trade_amount;
    private String trade_discout_amount;
    private String trade_no;
    private String trade_pay_time;
    /**
     * trade_result is a String here, unlike PayOrderResultModel, where the field of the same name
     * is an Object.
     */
    private String trade_result;
    private String trade_time;

    public List<PayAppInfoModel> getApp_list() {
        return app_list;
    }

    public void setApp_list(List<PayAppInfoModel> app_list) {
        this.app_list = app_list;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency_sign() {
        return currency_sign;
    }

    public void setCurrency_sign(String currency_sign) {
        this.currency_sign = currency_sign;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public String getOrd_mct_id() {
        return ord_mct_id;
    }

    public void setOrd_mct_id(String ord_mct_id) {
        this.ord_mct_id = ord_mct_id;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getOrd_shop_id() {
        return ord_shop_id;
    }

    public void setOrd_shop_id(String ord_shop_id) {
        this.ord_shop_id = ord_shop_id;
    }

    public String getOriginal_ord_no() {
        return original_ord_no;
    }

    public void setOriginal_ord_no(String original_ord_no) {
        this.original_ord_no = original_ord_no;
    }

    public String getOut_no() {
        return out_no;
    }

    public void setOut_no(String out_no) {
        this.out_no = out_no;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

    public String getPre_authorized() {
        return pre_authorized;
    }

    public void setPre_authorized(String pre_authorized) {
        this.pre_authorized = pre_authorized;
    }

    public String getQrc_id() {
        return qrc_id;
    }

    public void setQrc_id(String qrc_id) {
        this.qrc_id = qrc_id;
    }

    public String getQrc_remark() {
        return qrc_remark;
    }

    public void setQrc_remark(String qrc_remark) {
        this.qrc_remark = qrc_remark;
    }

    public List<TradeDataDo> getRelated_order() {
        return related_order;
    }

    public void setRelated_order(List<TradeDataDo> related_order) {
        this.related_order = related_order;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScr_id() {
        return scr_id;
    }

    public void setScr_id(String scr_id) {
        this.scr_id = scr_id;
    }

    public String getScr_true_name() {
        return scr_true_name;
    }

    public void setScr_true_name(String scr_true_name) {
        this.scr_true_name = scr_true_name;
    }

    public String getScr_user_name() {
        return scr_user_name;
    }

    public void setScr_user_name(String scr_user_name) {
        this.scr_user_name = scr_user_name;
    }

    public String getShop_full_name() {
        return shop_full_name;
    }

    public void setShop_full_name(String shop_full_name) {
        this.shop_full_name = shop_full_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getTml_name() {
        return tml_name;
    }

    public void setTml_name(String tml_name) {
        this.tml_name = tml_name;
    }

    public String getTml_no() {
        return tml_no;
    }

    public void setTml_no(String tml_no) {
        this.tml_no = tml_no;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    public String getTrade_discout_amount() {
        return trade_discout_amount;
    }

    public void setTrade_discout_amount(String trade_discout_amount) {
        this.trade_discout_amount = trade_discout_amount;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getTrade_pay_time() {
        return trade_pay_time;
    }

    public void setTrade_pay_time(String trade_pay_time) {
        this.trade_pay_time = trade_pay_time;
    }

    public String getTrade_result() {
        return trade_result;
    }

    public void setTrade_result(String trade_result) {
        this.trade_result = trade_result;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }
}
