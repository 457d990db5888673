/*
 * Bean of four text fields, listname, listcontent, listval and listcolor, each set and read back
 * unchanged with no defaults, so an unset field returns null.
 */
package com.brilavo.smartphonepos.model;

public class PayListModel {
    private String listname;
    private String listcontent;
    private String listval;
    /**
     * The colour is held as free text; no format is parsed or checked here.
     */
    private String listcolor;

    public String getListcolor() {
        return listcolor;
    }

    public String getListcontent() {
        return listcontent;
    }

    public String getListname() {
        return listname;
    }

    public String getListval() {
        return listval;
    }

    public void setListcolor(String listcolor) {
        this.listcolor = listcolor;
    }

    public void setListcontent(String listcontent) {
        this.listcontent = listcontent;
    }

    public void setListname(String listname) {
        this.listname = listname;
    }

    public void setListval(String listval) {
        this.listval = listval;
    }
}
