/*
 * Bean for a scan trade result: order number, int status, trade code and two pmt_ values, each
 * behind a plain getter and setter.
 */
package com.brilavo.smartphonepos.model;

/**
 * @Description: 扫描交易返回信息 实体类
 */
public class QrcodeModel {

    private String ord_no;
    /**
     * Starts at 0 when never set, so an unset status reads the same as a real 0.
     */
    private int status;
    private String trade_qrcode;
    /**
     * Field and accessors share the spelling pmt_namr; renaming one without the others breaks
     * callers.
     */
    private String pmt_namr;
    private String pmt_tag;

    public String getOrd_no() {
        return ord_no;
    }

    public void setOrd_no(String ord_no) {
        this.ord_no = ord_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTrade_qrcode() {
        return trade_qrcode;
    }

    public void setTrade_qrcode(String trade_qrcode) {
        this.trade_qrcode = trade_qrcode;
    }

    public String getPmt_namr() {
        return pmt_namr;
    }

    public void setPmt_namr(String pmt_namr) {
        this.pmt_namr = pmt_namr;
    }

    public String getPmt_tag() {
        return pmt_tag;
    }

    public void setPmt_tag(String pmt_tag) {
        this.pmt_tag = pmt_tag;
    }

}
