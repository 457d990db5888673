/*
 * Bean of eight String fields prefixed pmt_, each with a plain getter and setter and no checks or
 * defaults, so every field reads null until it is set.
 */
package com.brilavo.smartphonepos.model;

public class PaymentTypeModel {

    private String pmt_currency;
    private String pmt_icon;
    private String pmt_internal_name;
    private String pmt_name;
    /**
     * Kept as text rather than a boolean, so any yes or no meaning it carries must be found by
     * string comparison by the caller.
     */
    private String pmt_split_refund;
    private String pmt_tag;
    private String pmt_ticket_icon;
    /**
     * Type is also text; no set of allowed values is enforced here.
     */
    private String pmt_type;

    public String getPmt_currency() {
        return pmt_currency;
    }

    public void setPmt_currency(String pmt_currency) {
        this.pmt_currency = pmt_currency;
    }

    public String getPmt_icon() {
        return pmt_icon;
    }

    public void setPmt_icon(String pmt_icon) {
        this.pmt_icon = pmt_icon;
    }

    public String getPmt_internal_name() {
        return pmt_internal_name;
    }

    public void setPmt_internal_name(String pmt_internal_name) {
        this.pmt_internal_name = pmt_internal_name;
    }

    public String getPmt_name() {
        return pmt_name;
    }

    public void setPmt_name(String pmt_name) {
        this.pmt_name = pmt_name;
    }

    public String getPmt_split_refund() {
        return pmt_split_refund;
    }

    public void setPmt_split_refund(String pmt_split_refund) {
        this.pmt_split_refund = pmt_split_refund;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

    public String getPmt_ticket_icon() {
        return pmt_ticket_icon;
    }

    public void setPmt_ticket_icon(String pmt_ticket_icon) {
        this.pmt_ticket_icon = pmt_ticket_icon;
    }

    public String getPmt_type() {
        return pmt_type;
    }

    public void setPmt_type(String pmt_type) {
        this.pmt_type = pmt_type;
    }
}
