/*
 * One print line: text, an optional QR value and a height flag. linetext starts as an empty string
 * and doublehight as 0; qrcode is null until set.
 */
package com.brilavo.smartphonepos.model;

public class PrinterListModel {

    private String linetext = "";
    private String qrcode; //二维码打印图
    /**
     * Stored as an int with no range check; any value the caller sets is kept as is.
     */
    private int doublehight = 0; //1 双倍

    public String getLinetext() {
        return linetext;
    }

    public void setLinetext(String linetext) {
        this.linetext = linetext;
    }

    /**
     * Only the qrcode accessors are final, so a subclass may override the others but not these.
     */
    public final String getQrcode() {
        return qrcode;
    }

    public final void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getDoublehight() {
        return doublehight;
    }

    public void setDoublehight(int doublehight) {
        this.doublehight = doublehight;
    }
}
