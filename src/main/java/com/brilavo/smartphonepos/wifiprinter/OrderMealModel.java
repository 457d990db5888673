/*
 * Describes a whole order as shop-level strings, a list of OrderMealDesk entries, each with its
 * own meal lines, and a list of WifiPrinterData entries. Data nests from this object down to desks
 * and then to MealName lines. Every accessor is a final, plain field access with no validation and
 * no copying.
 */
package com.brilavo.smartphonepos.wifiprinter;

import java.util.List;

public class OrderMealModel {
    private String address;
    /**
     * Each desk carries its own totals alongside the order-wide totalamount here. The two are
     * stored separately and never reconciled in this class.
     */
    private List<OrderMealDesk> deskList;
    /**
     * Same element type as the printList in OrderMealModel2 and OrderDeskData.
     */
    private List<WifiPrinterData> printList;
    private String remark;
    private String shopname;
    private String tel;
    private String time;
    private String totalamount;
    private String tradeno;
    private String type;

    public final String getAddress() {
        return this.address;
    }

    public final List<OrderMealDesk> getDeskList() {
        return this.deskList;
    }

    public final List<WifiPrinterData> getPrintList() {
        return this.printList;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getShopname() {
        return this.shopname;
    }

    public final String getTel() {
        return this.tel;
    }

    public final String getTime() {
        return this.time;
    }

    public final String getTotalamount() {
        return this.totalamount;
    }

    public final String getTradeno() {
        return this.tradeno;
    }

    public final String getType() {
        return this.type;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setDeskList(List<OrderMealDesk> deskList) {
        this.deskList = deskList;
    }

    public final void setPrintList(List<WifiPrinterData> printList) {
        this.printList = printList;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public final void setTel(String tel) {
        this.tel = tel;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public final void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
