/*
 * Combines a result code and message with summary totals, staff and login info, and a list of
 * CollectRecordData rows. The totals are strings that are stored, not computed from the rows.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;

public class CollectRecordModel {

    /**
     * Declared as ArrayList rather than List, so setData accepts only ArrayList instances; null
     * until set.
     */
    private ArrayList<CollectRecordData> data;
    private String  logindate;
    private String msg;
    /**
     * An int that is 0 when never set, while msg stays null in that case.
     */
    private int ret;
    private String staffno;
    private String totalamount;
    private String totalcount;

    public ArrayList<CollectRecordData> getData() {
        return data;
    }

    public String getLogindate() {
        return logindate;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public String getStaffno() {
        return staffno;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public String getTotalcount() {
        return totalcount;
    }

    public void setData(ArrayList<CollectRecordData> data) {
        this.data = data;
    }

    public void setLogindate(String logindate) {
        this.logindate = logindate;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setStaffno(String staffno) {
        this.staffno = staffno;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public void setTotalcount(String totalcount) {
        this.totalcount = totalcount;
    }
}
