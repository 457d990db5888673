package com.brilavo.smartphonepos.model;

/**
 * The gateway's reply envelope: ret (or errcode) 0 is success, msg the server's message, data the
 * (often encrypted) payload, sign and timestamp the reply's signature fields.
 */
public class Model {
    private int ret;
    private int errcode;
    private String msg;
    private String data;
    private String sign;
    private String timestamp;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
