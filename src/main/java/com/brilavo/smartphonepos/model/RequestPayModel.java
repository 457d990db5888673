package com.brilavo.smartphonepos.model;

/**
 * Request of a member-card payment or card lookup: the card type, amount, card (ucid), coupon
 * (cid) and order id, besides the terminal fields of its base.
 */
public class RequestPayModel extends PayBackParams {
    private String type;
    private String amount;
    private String ucid;
    private String cid;
    private String orderid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
