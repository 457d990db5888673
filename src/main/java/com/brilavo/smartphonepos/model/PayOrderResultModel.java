/*
 * Plain mutable bean holding the fields of one result: order and shop identifiers, amount strings,
 * payment-method tags, a QR-code string, times, an int status and a trade_result of type Object.
 * Every field is set and read back directly with no checks. No field has an initializer, so the
 * strings and trade_result start as null while status starts at 0.
 */
package com.brilavo.smartphonepos.model;

public class PayOrderResultModel {
    /**
     * The amount fields are separate Strings with no computed relation, so discount_amount plus
     * trade_amount need not equal original_amount.
     */
    private String discount_amount;
    private String ignore_amount;
    private String ord_mct_id;
    private String ord_no;
    private String ord_shop_id;
    private String ord_type;
    private String original_amount;
    private String out_no;
    private String pmt_name;
    private String pmt_tag;
    /**
     * A primitive int, so an unset status reads as 0 rather than null and cannot express absence;
     * PayOrderModel holds its status as a String.
     */
    private int status;
    private String trade_account;
    private String trade_amount;
    private String trade_discout_amount;
    private String trade_no;
    private String trade_pay_time;
    /**
     * Text only; this class neither renders nor validates any code from it.
     */
    private String trade_qrcode;
    /**
     * Typed as Object, so it can hold any value: a String, a map, a list or null. Whoever reads it
     * must check the runtime type with instanceof before casting, or a ClassCastException follows.
     */
    private Object trade_result;
    private String trade_time;

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getIgnore_amount() {
        return ignore_amount;
    }

    public void setIgnore_amount(String ignore_amount) {
        this.ignore_amount = ignore_amount;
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

    public String getOrd_type() {
        return ord_type;
    }

    public void setOrd_type(String ord_type) {
        this.ord_type = ord_type;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getTrade_qrcode() {
        return trade_qrcode;
    }

    public void setTrade_qrcode(String trade_qrcode) {
        this.trade_qrcode = trade_qrcode;
    }

    /**
     * Returns the raw Object; for example, if a String was set, (String) getTrade_result()
     * succeeds, while casting it to Integer throws ClassCastException.
     */
    public Object getTrade_result() {
        return trade_result;
    }

    public void setTrade_result(Object trade_result) {
        this.trade_result = trade_result;
    }

    public String getTrade_time() {
        return trade_time;
    }

    public void setTrade_time(String trade_time) {
        this.trade_time = trade_time;
    }
}
