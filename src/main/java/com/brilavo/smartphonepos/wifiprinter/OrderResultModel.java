/*
 * Holds the orderid, tradeno and totalamount strings on top of Model. Only the orderid accessors
 * are non-final and so open to override.
 */
package com.brilavo.smartphonepos.wifiprinter;

import com.brilavo.smartphonepos.model.Model;

public class OrderResultModel extends Model {
    private String orderid;
    private String totalamount;
    private String tradeno;

    public String getOrderid() {
        return this.orderid;
    }

    public final String getTotalamount() {
        return this.totalamount;
    }

    public final String getTradeno() {
        return this.tradeno;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public final void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public final void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }
}
