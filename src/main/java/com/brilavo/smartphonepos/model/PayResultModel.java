/*
 * Extends Model with a list of PayResultData rows and one PayPrintData; both start as null and are
 * stored and returned as the same objects the caller supplies.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class PayResultModel extends Model {
    private List<PayResultData> list;
    private PayPrintData print;

    public List<PayResultData> getList() {
        return list;
    }

    public PayPrintData getPrint() {
        return print;
    }

    public void setList(List<PayResultData> list) {
        this.list = list;
    }

    public void setPrint(PayPrintData print) {
        this.print = print;
    }
}
