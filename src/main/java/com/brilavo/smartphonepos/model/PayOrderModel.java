/*
 * Plain mutable bean for an order: identifiers, the auth_code and tml_token strings, several
 * amount fields, payment-method tags, shop and other descriptive strings, times and a status. Each
 * field has a getter and setter that read or write it directly, with no validation, defaults or
 * derived values. Every field is therefore null until set, and calls may come in any order. All
 * scalars, amounts and status included, are Strings, which leaves parsing to callers. The app_para
 * and related_order lists and the extra map are stored and returned as the caller's own objects,
 * so later changes made through either side are visible to the other.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;
import java.util.Map;

public class PayOrderModel {
    /**
     * Same element type as app_list in PayCancelModel but under a different name; neither model
     * refers to the other.
     */
    private List<PayAppInfoModel> app_para;
    private String auth_code;
    private String create_time;
    private String currency;
    private String currency_sign;
    /**
     * discount_amount, ignore_amount, no_discount_amount, original_amount, trade_amount and
     * trade_discout_amount are independent Strings. No sum or difference among them is computed or
     * checked, so a model can hold figures that do not add up.
     */
    private String discount_amount;


    /**
     * Open string-to-string map for values with no dedicated field; setExtra keeps the given map
     * itself, so a later put on that map shows up in getExtra.
     */
    private Map<String ,String> extra;


    private String ignore_amount;
    private String no_discount_amount;
    private String ord_name;
    private String ord_no;
    private String original_amount;
    private String out_no;
    private String pmt_name;
    private String pmt_tag;
    private String pre_authorized;
    /**
     * pre_ord_no and ord_no are separate fields; neither setter touches the other.
     */
    private String pre_ord_no;
    private String qrc_id;
    private String qrc_remark;
    private List<TradeDataDo> related_order;
    private String remark;
    private String scr_id;
    private String scr_true_name;
    private String scr_user_name;
    private String shop_full_name;
    private String shop_name;
    /**
     * status is a String here, whereas PayOrderResultModel keeps status as an int, so moving a
     * value between the two needs an explicit parse or format, such as Integer.parseInt("1").
     */
    private String status;
    private String tag;
    private String tml_name;
    private String tml_no;
    private String tml_token;
    private String trade_account;
    private String trade_amount;
    private String trade_code;
    private String trade_discout_amount;
    /**
     * trade_no and trade_no2 are two unrelated slots as far as this class goes; setting one leaves
     * the other as it was.
     */
    private String trade_no;
    private String trade_no2;
    private String trade_pay_time;
    private String trade_result;
    /**
     * Times such as create_time and trade_pay_time are text with no format check, so an empty
     * string is stored and returned as is.
     */
    private String trade_time;

    public List<PayAppInfoModel> getApp_para() {
        return app_para;
    }

    public void setApp_para(List<PayAppInfoModel> app_para) {
        this.app_para = app_para;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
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

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public String getIgnore_amount() {
        return ignore_amount;
    }

    public void setIgnore_amount(String ignore_amount) {
        this.ignore_amount = ignore_amount;
    }

    public String getNo_discount_amount() {
        return no_discount_amount;
    }

    public void setNo_discount_amount(String no_discount_amount) {
        this.no_discount_amount = no_discount_amount;
    }

    public String getOrd_name() {
        return ord_name;
    }

    public void setOrd_name(String ord_name) {
        this.ord_name = ord_name;
    }

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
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

    public String getPre_ord_no() {
        return pre_ord_no;
    }

    public void setPre_ord_no(String pre_ord_no) {
        this.pre_ord_no = pre_ord_no;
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

    /**
     * Returns the list object passed to setRelated_order, not a copy; removing an element through
     * it alters this model.
     */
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

    /**
     * Because the status is a String, compare it with equals; == checks identity and can be false
     * for equal text.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public String getTml_token() {
        return tml_token;
    }

    public void setTml_token(String tml_token) {
        this.tml_token = tml_token;
    }

    public String getTrade_account() {
        return trade_account;
    }

    public void setTrade_account(String trade_account) {
        this.trade_account = trade_account;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    public String getTrade_code() {
        return trade_code;
    }

    public void setTrade_code(String trade_code) {
        this.trade_code = trade_code;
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

    public String getTrade_no2() {
        return trade_no2;
    }

    public void setTrade_no2(String trade_no2) {
        this.trade_no2 = trade_no2;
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
