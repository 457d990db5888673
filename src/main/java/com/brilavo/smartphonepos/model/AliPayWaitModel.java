/*
 * Plain bean for a trade status reply: a ret code, an optional errcode and msg, and third-party
 * status, trade and user numbers, each with a direct getter and setter. It also exposes
 * status-name constants, but it stores thd_status exactly as given and never checks it against
 * them.
 */
package com.brilavo.smartphonepos.model;

public class AliPayWaitModel {
    private String out_trade_no;
    private int ret;
    /**
     * Compare thd_status with these constants using equals, not ==, because the field holds
     * whatever string was set.
     */
    public static final String TRADE_NOT_EXIST = "TRADE_NOT_EXIST";

    public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";
    public static final String TRADE_CLOSED = "TRADE_CLOSED";
    public static final String TRADE_SUCCESS = "TRADE_SUCCESS";
    public static final String TRADE_PENDING = "TRADE_PENDING";
    public static final String TRADE_FINISHED = "TRADE_FINISHED";
    private String thd_status;
    private String thd_tradeno;
    private String thd_userno;

    public String getErrcode() {
        return errcode;
    }

    /**
     * This field is declared after getErrcode; in Java, methods may use a field declared later in
     * the class, so the getter compiles.
     */
    private String errcode;
    private String msg = null;

    public String getMsg() {
        return msg;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public final String getOut_trade_no() {
        return out_trade_no;
    }

    public int getRet() {
        return ret;
    }

    public final String getThd_status() {
        return thd_status;
    }

    public final String getThd_tradeno() {
        return thd_tradeno;
    }

    public final String getThd_userno() {
        return thd_userno;
    }

    public final void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setRet(int ret) {
        this.ret = ret;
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
