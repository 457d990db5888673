/*
 * Print job holding a list of PrinterListModel lines, a title and an optional QR text. The list
 * starts empty and the title as an empty string, so both are non-null until a setter gets null;
 * qrcodetext starts null.
 */
package com.brilavo.smartphonepos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 打印实体类
 */
public class PrinterModel {



    /**
     * getList returns this same list, so adding to it changes this object.
     */
    private List<PrinterListModel> list = new ArrayList<>();
    private String title = "";
    private String qrcodetext;

    public List<PrinterListModel> getList() {
        return list;
    }

    public void setList(List<PrinterListModel> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public final String getQrcodetext() {
        return qrcodetext;
    }

    public final void setQrcodetext(String qrcodetext) {
        this.qrcodetext = qrcodetext;
    }
}
