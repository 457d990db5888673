/*
 * Pairs a title with a list of PrinterListModel lines; both start null, so a caller must check
 * them before use.
 */
package com.brilavo.smartphonepos.model;

import java.util.List;

public class PayWebPrintData {

    private List<PrinterListModel> list;
    private String title;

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


}
