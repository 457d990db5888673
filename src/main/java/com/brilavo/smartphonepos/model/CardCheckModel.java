/*
 * Bundles card number, amount, order, pay code, terminal, shop, type and user strings with an int
 * status. The strings start null; only status has a non-zero default.
 */
package com.brilavo.smartphonepos.model;

public class CardCheckModel {
    /**
     * Text, not a number; no format is enforced.
     */
    private String amount;
    private String cardno;
    private String orderid;
    private String paycode;
    /**
     * Defaults to 1 rather than Java's int default of 0, so an instance whose status is never set
     * still reports 1.
     */
    private int status =1;
    private String terminalno;
    private String tshopid;
    private String type;
    private String userid;

    public String getAmount() {
        return amount;
    }

    public String getCardno() {
        return cardno;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPaycode() {
        return paycode;
    }

    public int getStatus() {
        return status;
    }

    public String getTerminalno() {
        return terminalno;
    }

    public String getTshopid() {
        return tshopid;
    }

    public String getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTerminalno(String terminalno) {
        this.terminalno = terminalno;
    }

    public void setTshopid(String tshopid) {
        this.tshopid = tshopid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
