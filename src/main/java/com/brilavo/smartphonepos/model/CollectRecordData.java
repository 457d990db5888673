/*
 * One summary row of four strings (amount, pay code, pay name and a count), each null until set
 * and never parsed.
 */
package com.brilavo.smartphonepos.model;

public class CollectRecordData {
    private String amount;
    private String paycode;
    private String payname;
    /**
     * A count held as text, so totalling rows needs parsing by the caller.
     */
    private String strokecount;

    public String getAmount() {
        return amount;
    }

    public String getPaycode() {
        return paycode;
    }

    public String getPayname() {
        return payname;
    }

    public String getStrokecount() {
        return strokecount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setStrokecount(String strokecount) {
        this.strokecount = strokecount;
    }
}
