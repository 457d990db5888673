/*
 * Extends Model with one flat order record that joins the shop fields also found on OrderMealModel
 * with the desk fields of OrderMealDesk, and adds printer data. Desks here are OrderDeskData, each
 * with its own menu lines, printer list and print type, while allmenu, printList and usbprint hold
 * order-wide lists. Every field is null until its setter runs, and getters return the stored
 * references unchanged. getPrintList, setPrintList, getUsbprint and setUsbprint are not final, so
 * a subclass may override them, while the other accessors cannot be.
 */
package com.brilavo.smartphonepos.wifiprinter;

import com.brilavo.smartphonepos.model.Model;

import java.util.List;

public class OrderMealModel2 extends Model {
    private String address;
    /**
     * Order-wide MealName lines, separate from the per-desk menulist inside each OrderDeskData;
     * nothing here keeps the two in step.
     */
    private List<MealName> allmenu;
    private String costomnum;
    private List<OrderDeskData> deskList;
    private String deskno;
    private String orderid;
    private List<WifiPrinterData> printList;
    private String remark;
    private String servicename;
    private String shopname;
    private String tel;
    private String time;
    private String totalamount;
    /**
     * Counts and amounts are strings, so callers parse them before doing arithmetic.
     */
    private String totalnum;
    private String tradeno;
    private String type;
    /**
     * USB print data: PrintDataInfo entries, each pairing a type string with a list of
     * PrinterListModel items. It is kept apart from printList, which holds WifiPrinterData.
     */
    private List<PrintDataInfo> usbprint;
    /**
     * A single type string for the whole USB list, next to each PrintDataInfo's own type. The
     * class does not check that they agree.
     */
    private String usbprinttype;

    public final String getAddress() {
        return this.address;
    }

    public final List<MealName> getAllmenu() {
        return this.allmenu;
    }

    public final String getCostomnum() {
        return this.costomnum;
    }

    public final List<OrderDeskData> getDeskList() {
        return this.deskList;
    }

    public final String getDeskno() {
        return this.deskno;
    }

    public final String getOrderid() {
        return this.orderid;
    }

    public List<WifiPrinterData> getPrintList() {
        return this.printList;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final String getServicename() {
        return this.servicename;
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

    public final String getTotalnum() {
        return this.totalnum;
    }

    public final String getTradeno() {
        return this.tradeno;
    }

    public final String getType() {
        return this.type;
    }

    public List<PrintDataInfo> getUsbprint() {
        return this.usbprint;
    }

    public final String getUsbprinttype() {
        return this.usbprinttype;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setAllmenu(List<MealName> allmenu) {
        this.allmenu = allmenu;
    }

    public final void setCostomnum(String costomnum) {
        this.costomnum = costomnum;
    }

    public final void setDeskList(List<OrderDeskData> deskList) {
        this.deskList = deskList;
    }

    public final void setDeskno(String deskno) {
        this.deskno = deskno;
    }

    public final void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPrintList(List<WifiPrinterData> printList) {
        this.printList = printList;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    public final void setServicename(String servicename) {
        this.servicename = servicename;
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

    public final void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public final void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public void setUsbprint(List<PrintDataInfo> usbprint) {
        this.usbprint = usbprint;
    }

    public final void setUsbprinttype(String usbprinttype) {
        this.usbprinttype = usbprinttype;
    }
}
