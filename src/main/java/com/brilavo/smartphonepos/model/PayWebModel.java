/*
 * Mutable bean extending Model that holds a status, two double amounts, several string fields, an
 * optional print block and a list of PayListModel entries, plus five int codes. Each field has a
 * plain getter and setter with no checks. orderid and type start as empty strings and the list
 * starts empty, so these three are non-null until a setter is given null.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

public class PayWebModel extends Model {

    private int status;
    /**
     * Amounts are doubles, so binary rounding applies: adding 0.1 and 0.2 gives
     * 0.30000000000000004, not 0.3, and equality checks on money need care.
     */
    private double amount;
    private String orderid = "";
    private double notpriamount;
    private String ucid;
    private String type = "";
    private String payfrom;
    private String isverify;

    private PayWebPrintData print;
    /**
     * Starts as an empty, changeable ArrayList. getList returns this same list, so a caller that
     * adds to it changes this object, and setList swaps the reference rather than copying.
     */
    private List<PayListModel> list = new ArrayList<>();


    /**
     * Int codes one to five; nothing in this class compares any field against them.
     */
    public static final int HYK = 1;
    public static final int B2C = 2;
    public static final int TACOUNT = 3;
    public static final int PAY = 4;
    public static final int ORDER = 5;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PayWebPrintData getPrint() {
        return print;
    }

    public void setPrint(PayWebPrintData print) {
        this.print = print;
    }

    public List<PayListModel> getList() {
        return list;
    }

    public void setList(List<PayListModel> list) {
        this.list = list;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getNotpriamount() {
        return notpriamount;
    }

    public void setNotpriamount(double notpriamount) {
        this.notpriamount = notpriamount;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPayfrom() {
        return payfrom;
    }

    public void setPayfrom(String payfrom) {
        this.payfrom = payfrom;
    }

    public String getIsverify() {
        return isverify;
    }

    public void setIsverify(String isverify) {
        this.isverify = isverify;
    }
}
