/*
 * Extends Model with four text fields, out_trade_no and three thd_ values, plus seven public
 * status constants.
 */
package com.brilavo.smartphonepos.model;

public class WxWaitModel extends Model {
    /**
     * Nothing in this class checks against these constants: setThd_status stores whatever string
     * it receives, so any comparison is left to callers, and String.equals is case-sensitive.
     */
    public static final String TRADE_CLOSED = "CLOSED";
    public static final String TRADE_NOTPAY = "NOTPAY";
    public static final String TRADE_PAYERROR = "PAYERROR";
    public static final String TRADE_REFUND = "REFUND";
    public static final String TRADE_REVOKED = "REVOKED";
    public static final String TRADE_SUCCESS = "SUCCESS";
    public static final String TRADE_USERPAYING = "USERPAYING";
    private String out_trade_no;
    /**
     * Null until set; calling equals on a constant, as in TRADE_SUCCESS.equals(getThd_status()),
     * gives false for a null status instead of throwing.
     */
    private String thd_status;
    private String thd_tradeno;
    private String thd_userno;

    public final String getOut_trade_no() {
        return this.out_trade_no;
    }

    public final String getThd_status() {
        return this.thd_status;
    }

    public final String getThd_tradeno() {
        return this.thd_tradeno;
    }

    public final String getThd_userno() {
        return this.thd_userno;
    }

    public final void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public final void setThd_status(String thd_status) {
        this.thd_status = thd_status;
    }

    public final void setThd_tradeno(String thd_tradeno) {
        this.thd_tradeno = thd_tradeno;
    }

    public final void setThd_userno(String thd_userno) {
        this.thd_userno = thd_userno;
    }
}
