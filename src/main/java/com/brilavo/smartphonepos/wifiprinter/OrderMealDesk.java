/*
 * Carries one desk's order as identifying and count strings plus two MealName lists, menulist and
 * servlist. Each field starts null and changes only through its setter. Every accessor is final,
 * and the list getters return the very lists that were set, so edits through them change this
 * object's data.
 */
package com.brilavo.smartphonepos.wifiprinter;

import java.util.List;

public class OrderMealDesk {
    private String costomnum;
    private String deskno;
    private List<MealName> menulist;
    private String orderid;
    private String servicename;
    /**
     * A second MealName list, kept apart from menulist and stored and returned in the same way.
     */
    private List<MealName> servlist;
    /**
     * Totals and counts are kept as text. Nothing here checks that totalamount matches the lines'
     * amounts, so callers must keep them consistent.
     */
    private String totalamount;
    private String totalnum;
    private String vasamount;

    public final String getCostomnum() {
        return this.costomnum;
    }

    public final String getDeskno() {
        return this.deskno;
    }

    public final List<MealName> getMenulist() {
        return this.menulist;
    }

    public final String getOrderid() {
        return this.orderid;
    }

    public final String getServicename() {
        return this.servicename;
    }

    public final List<MealName> getServlist() {
        return this.servlist;
    }

    public final String getTotalamount() {
        return this.totalamount;
    }

    public final String getTotalnum() {
        return this.totalnum;
    }

    public final String getVasamount() {
        return this.vasamount;
    }

    public final void setCostomnum(String costomnum) {
        this.costomnum = costomnum;
    }

    public final void setDeskno(String deskno) {
        this.deskno = deskno;
    }

    public final void setMenulist(List<MealName> menulist) {
        this.menulist = menulist;
    }

    public final void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public final void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public final void setServlist(List<MealName> servlist) {
        this.servlist = servlist;
    }

    public final void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public final void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public final void setVasamount(String vasamount) {
        this.vasamount = vasamount;
    }
}
