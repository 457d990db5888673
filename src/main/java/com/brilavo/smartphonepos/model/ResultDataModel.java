package com.brilavo.smartphonepos.model;

/**
 * What a provider fetch hands to its task: rt 0 with the raw result text, or rt non-zero with the
 * message to show.
 */
public class ResultDataModel {
    private int rt;
    private String msg;
    private String result;

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
