/*
 * Holds the text for one list entry: a colour, content, a name, a count and a payCode, all as
 * strings.
 */
package com.brilavo.smartphonepos.model;

public class MyDoHandModel {

    /**
     * The colour is stored as the given text; nothing here checks its format.
     */
    private String listcolor;
    private String listcontent;
    private String listname;
    /**
     * Kept as a string, so showing it needs no conversion, but summing counts needs parsing first.
     */
    private String count;
    /**
     * 消息来源  payCode
     */
    private String payCode;

    public final String getCount() {
        return count;
    }

    public final void setCount(String value) {
        this.count = value;
    }

    public final String getListcolor() {
        return listcolor;
    }

    public final void setListcolor(String value) {
        this.listcolor = value;
    }

    public final String getListcontent() {
        return listcontent;
    }

    public final void setListcontent(String value) {
        this.listcontent = value;
    }

    public final String getListname() {
        return listname;
    }

    public final void setListname(String value) {
        this.listname = value;
    }

    public final String getPayCode() {
        return payCode;
    }

    public final void setPayCode(String value) {
        this.payCode = value;
    }
}
