/*
 * Extends Model with card, amount, order and type strings, a list of PayListModel rows, a
 * PayWebPrintData, a numeric realamount and an int status. Accessors store and return these values
 * directly. Unlike the other fields, list and status start with values, so a fresh instance has an
 * empty list and status 1.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class PayModel extends Model {
    private String cardno;
    private String chargeamount;
    /**
     * Starts as an empty ArrayList, so getList can be iterated without a null check; setList(null)
     * replaces it, and getList then returns null.
     */
    private List<PayListModel> list=new ArrayList<>();
    private String orderid;
    private PayWebPrintData print;
    /**
     * A double that defaults to 0.0, while chargeamount is a String; nothing here converts between
     * them or compares them.
     */
    private double realamount;
    private int status=1;
    private String type;

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    private String ucid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardno() {
        return cardno;
    }

    public String getChargeamount() {
        return chargeamount;
    }

    public List<PayListModel> getList() {
        return list;
    }

    public String getOrderid() {
        return orderid;
    }

    public PayWebPrintData getPrint() {
        return print;
    }

    public void setPrint(PayWebPrintData print) {
        this.print = print;
    }

    public double getRealamount() {
        return realamount;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setChargeamount(String chargeamount) {
        this.chargeamount = chargeamount;
    }

    public void setList(List<PayListModel> list) {
        this.list = list;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setRealamount(double realamount) {
        this.realamount = realamount;
    }
}
