package com.brilavo.smartphonepos.model;

import java.util.List;

/**
 * Reply of the member lookup by mobile: ret 0 with the member's cards in data.
 */
public class MemberInfoModel {
    private int ret;
    private String msg;
    private List<MemberInfoData> data;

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

    public List<MemberInfoData> getData() {
        return data;
    }

    public void setData(List<MemberInfoData> data) {
        this.data = data;
    }
}
