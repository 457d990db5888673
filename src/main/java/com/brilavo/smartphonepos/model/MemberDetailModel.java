/*
 * Carries a member lookup result: a numeric return code with a message, the card type as a string
 * code, and a list of PayListModel entries.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class MemberDetailModel {

    /**
     * 次数
     */
    public final static String TYPE_POINT = "2";
    /**
     * 余额
     */
    public final static String TYPE_SAVE = "1";

    /**
     * Matches code 3 in the cardtype comment below; compare it with equals, since both are
     * strings.
     */
    public final static String TYPE_DISCOUNT = "3";

    /**
     * Code 4 is not among those listed for cardtype.
     */
    public final static String TYPE_MIX = "4";

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    private int ret;

    /**
     * 1 余额 2 次數 3 折扣
     */
    private String cardtype;

    public final String getCardtype() {
        return this.cardtype;
    }

    public final void setCardtype(String value) {
        this.cardtype = value;
    }

    private List<PayListModel> data;

    public final List<PayListModel> getData() {
        return this.data;
    }

    public final void setData(List<PayListModel> value) {
        this.data = value;
    }
}
