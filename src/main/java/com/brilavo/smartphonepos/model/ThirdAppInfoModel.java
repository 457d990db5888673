package com.brilavo.smartphonepos.model;

/**
 * Reply of the third-party app version query: ret 0 with the app's version and download address
 * in data.
 */
public class ThirdAppInfoModel {
    private int ret;
    private String msg;
    private ThirdAppInfoData data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ThirdAppInfoData getData() {
        return data;
    }

    public void setData(ThirdAppInfoData data) {
        this.data = data;
    }
}
