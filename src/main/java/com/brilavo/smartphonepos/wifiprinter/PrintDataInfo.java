/*
 * Pairs a type string with a list of PrinterListModel items. The accessors are plain, non-final
 * field access that hand back the same list that was set, never a copy.
 */
package com.brilavo.smartphonepos.wifiprinter;

import com.brilavo.smartphonepos.model.PrinterListModel;

import java.util.List;

public class PrintDataInfo {
    private List<PrinterListModel> printcontent;
    private String type;

    public List<PrinterListModel> getPrintcontent() {
        return this.printcontent;
    }

    public String getType() {
        return this.type;
    }

    public void setPrintcontent(List<PrinterListModel> printcontent) {
        this.printcontent = printcontent;
    }

    public void setType(String type) {
        this.type = type;
    }
}
