/*
 * Mutable holder for one element of a printable receipt: an optional bitmap, text content, a text
 * size kept as a string, an integer size, a line height and a backup text. A list of these forms
 * one CashPrintModel.
 */
package com.brilavo.smartphonepos.printer;

import android.graphics.Bitmap;

public class CashPrintDet {

    /**
     * PrinterDeviceManager.clearCache recycles this bitmap and blanks content, so a cached element
     * cannot be printed again after the cache is cleared.
     */
    private Bitmap bmp;
    private String content;
    private String textSize;
    private int size;
    private int lineHeight;
    private String backupText;

    public String getBackupText() {
        return backupText;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public String getContent() {
        return content;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getSize() {
        return size;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setBackupText(String backupText) {
        this.backupText = backupText;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
}
