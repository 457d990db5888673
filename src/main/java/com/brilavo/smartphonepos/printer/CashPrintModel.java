/*
 * Holds one printable receipt as an ordered list of CashPrintDet elements; the list may be null.
 */
package com.brilavo.smartphonepos.printer;

import java.util.List;

/**
 * @function:现金收银模型
 */
public class CashPrintModel {
    private List<CashPrintDet> content;

    public List<CashPrintDet> getContent() {
        return this.content;
    }

    public void setContent(List<CashPrintDet> content) {
        this.content = content;
    }
}
