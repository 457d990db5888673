/*
 * Extends Model with an order id and two amount strings, realamount and tramount. The two amounts
 * are stored independently, with neither checked against nor derived from the other, and every
 * accessor is final.
 */
package com.brilavo.smartphonepos.model;

public class CancleCashModel extends Model{
    private String orderid;
    private String realamount;
    private String tramount;

    public final String getOrderid() {
        return orderid;
    }

    public final String getRealamount() {
        return realamount;
    }

    public final String getTramount() {
        return tramount;
    }

    public final void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public final void setRealamount(String realamount) {
        this.realamount = realamount;
    }

    public final void setTramount(String tramount) {
        this.tramount = tramount;
    }
}
