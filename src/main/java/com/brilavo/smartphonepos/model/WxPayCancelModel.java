/*
 * Extends Model with three text fields, out_trade_no, refund_amount and refund_id, each null until
 * set and reached through final accessors.
 */
package com.brilavo.smartphonepos.model;

public class WxPayCancelModel extends Model {
    private String out_trade_no;
    /**
     * The amount is kept as text with no format checked here, so callers must parse it before any
     * arithmetic.
     */
    private String refund_amount;
    private String refund_id;

    public final String getOut_trade_no() {
        return this.out_trade_no;
    }

    public final String getRefund_amount() {
        return this.refund_amount;
    }

    public final String getRefund_id() {
        return this.refund_id;
    }

    public final void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public final void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public final void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }
}
