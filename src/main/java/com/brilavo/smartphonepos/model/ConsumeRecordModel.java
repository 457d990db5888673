/*
 * Holds five strings for one consumption entry: card number, date, order id, amount and voucher
 * number, each null until set.
 */
package com.brilavo.smartphonepos.model;

public class ConsumeRecordModel {

    private String cardno;
    private String consumedate;

    public String getCardno() {
        return cardno;
    }

    public String getConsumedate() {
        return consumedate;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getRealamount() {
        return realamount;
    }

    public String getVocherno() {
        return vocherno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setConsumedate(String consumedate) {
        this.consumedate = consumedate;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setRealamount(String realamount) {
        this.realamount = realamount;
    }

    public void setVocherno(String vocherno) {
        this.vocherno = vocherno;
    }

    /**
     * These fields come after the accessors that use them; Java resolves fields regardless of
     * declaration order, so moving them changes nothing.
     */
    private String orderid;
    private String realamount;
    private String vocherno;

}
