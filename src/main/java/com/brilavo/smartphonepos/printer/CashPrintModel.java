package com.brilavo.smartphonepos.printer;

import java.util.ArrayList;

/**
 * @function:现金收银模型
 */
public class CashPrintModel {
    /**
     * Can be null; clearCache empties this list in place rather than replacing it.
     */
    private ArrayList<CashPrintDet> content;

    public ArrayList<CashPrintDet> getContent() {
        return this.content;
    }

    public void setContent(ArrayList<CashPrintDet> content) {
        this.content = content;
    }
}
