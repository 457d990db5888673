/*
 * Standalone holder of four text fields, model, orderid, paycode and vocherno, each null until
 * set; it extends no other model class.
 */
package com.brilavo.smartphonepos.model;

public class XjPrintModel {
    private String model;
    private String orderid;
    private String paycode;
    private String vocherno;

    public final String getModel() {
        return this.model;
    }

    public final String getOrderid() {
        return this.orderid;
    }

    /**
     * Only the paycode getter and setter are not final, so paycode is the one property a subclass
     * can override.
     */
    public String getPaycode() {
        return this.paycode;
    }

    public final String getVocherno() {
        return this.vocherno;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public final void setVocherno(String vocherno) {
        this.vocherno = vocherno;
    }
}
