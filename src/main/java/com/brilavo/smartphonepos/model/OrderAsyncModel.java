/*
 * Groups an order id, a terminal number and a user id as plain strings; the setters accept any
 * value, including null.
 */
package com.brilavo.smartphonepos.model;

public class OrderAsyncModel {
    /**
     * All three fields stay null until their setters run.
     */
    private String orderid;
    private String terminalno;
    private String userid;

    public final String getOrderid() {
        return this.orderid;
    }

    public final void setOrderid(String value) {
        this.orderid = value;
    }

    public final String getTerminalno() {
        return this.terminalno;
    }

    public final void setTerminalno(String value) {
        this.terminalno = value;
    }

    public final String getUserid() {
        return this.userid;
    }

    public final void setUserid(String value) {
        this.userid = value;
    }
}
