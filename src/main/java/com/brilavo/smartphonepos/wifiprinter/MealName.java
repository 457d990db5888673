/*
 * Holds one menu line as six string fields, each null until its own setter runs. The amount and
 * num fields stay text, so callers must parse them before any arithmetic.
 */
package com.brilavo.smartphonepos.wifiprinter;

public class MealName {
    private String amount;
    private String cid;
    private String cname;
    private String name;
    private String num;
    private String remark;

    public final String getAmount() {
        return this.amount;
    }

    public final String getCid() {
        return this.cid;
    }

    public final String getCname() {
        return this.cname;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNum() {
        return this.num;
    }

    /**
     * Unlike the other accessors, getRemark and setRemark are not final, so a subclass may
     * override them.
     */
    public String getRemark() {
        return this.remark;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setCid(String cid) {
        this.cid = cid;
    }

    public final void setCname(String cname) {
        this.cname = cname;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNum(String num) {
        this.num = num;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
