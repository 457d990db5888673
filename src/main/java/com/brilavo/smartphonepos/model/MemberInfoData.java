/*
 * Holds a member's card name, type code and type name, the ucid, the pay type and a list of
 * PayListModel detail entries.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class MemberInfoData {

    private String cname;
    private String ctype;
    private String ctypename;
    private String ucid;
    /**
     * 付款类型
     * <p>
     * 1 余额 2 次数 3 折扣
     */
    private int pay_type;
    /**
     * The accessors below store and return this same list object, with no copy.
     */
    private List<PayListModel> detail;

    public final String getCname() {
        return this.cname;
    }

    public final void setCname(String value) {
        this.cname = value;
    }

    public final String getCtype() {
        return this.ctype;
    }

    public final void setCtype(String value) {
        this.ctype = value;
    }

    public final String getCtypename() {
        return this.ctypename;
    }

    public final void setCtypename(String value) {
        this.ctypename = value;
    }

    /**
     * pay_type is an int here, while MemberDetailModel's type constants are strings, so comparing
     * them needs a conversion, e.g. String.valueOf(getPay_type()).equals(TYPE_SAVE) for the value
     * 1.
     */
    public final int getPay_type() {
        return this.pay_type;
    }

    public final void setPay_type(int value) {
        this.pay_type = value;
    }

    public final String getUcid() {
        return this.ucid;
    }

    public final void setUcid(String value) {
        this.ucid = value;
    }

    public List<PayListModel> getDetail() {
        return detail;
    }

    public void setDetail(List<PayListModel> detail) {
        this.detail = detail;
    }
}
