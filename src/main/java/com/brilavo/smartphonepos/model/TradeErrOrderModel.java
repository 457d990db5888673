/*
 * Holds six text values, all Strings, with one getter and one setter each and no logic; each
 * starts null and is returned exactly as last set, with amount kept as text rather than as a
 * number.
 */
package com.brilavo.smartphonepos.model;

public class TradeErrOrderModel {
    /**
     * Because amount is a String, callers must parse it before any arithmetic, and a null or
     * non-numeric value passes through unchecked.
     */
    private String amount;
    private String extra1;
    private String extra2;
    private String model;
    private String orderid;
    private String paycode;

    public String getAmount() {
        return this.amount;
    }

    public String getExtra1() {
        return this.extra1;
    }

    public String getExtra2() {
        return this.extra2;
    }

    public String getModel() {
        return this.model;
    }

    public String getOrderid() {
        return this.orderid;
    }

    public String getPaycode() {
        return this.paycode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }
}
