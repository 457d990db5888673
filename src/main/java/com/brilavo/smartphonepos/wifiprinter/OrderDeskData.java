/*
 * Groups the MealName lines and WifiPrinterData entries for one desk with a print-type string. The
 * getters hand back the same list objects that were set, so changes made through a returned list
 * show up in this object.
 */
package com.brilavo.smartphonepos.wifiprinter;

import java.util.List;

public class OrderDeskData {
    private List<MealName> menulist;
    private List<WifiPrinterData> printList;
    private String wifiprinttype;

    public final List<MealName> getMenulist() {
        return this.menulist;
    }

    public final List<WifiPrinterData> getPrintList() {
        return this.printList;
    }

    public final String getWifiprinttype() {
        return this.wifiprinttype;
    }

    public final void setMenulist(List<MealName> menulist) {
        this.menulist = menulist;
    }

    public final void setPrintList(List<WifiPrinterData> printList) {
        this.printList = printList;
    }

    public final void setWifiprinttype(String wifiprinttype) {
        this.wifiprinttype = wifiprinttype;
    }
}
