/*
 * Plain mutable holder for one print item's settings. PrinterImpl sets alignType to 0 for left, 1
 * for right or 2 for center, and toPrintItems passes fontSize to the renderer as an offset.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;

/**
 * One queued print item: type 0 is text, with an optional right column, and type 1 is an image.
 * PrinterImpl fills these and renders them through ReceiptBitmapRenderer (as PrintItems).
 */
public class PrinterData implements Cloneable {

    /**
     * Copied from the printer's current spacing when the item is appended, so later spacing
     * changes do not alter queued items.
     */
    private int letterSpacing;
    private int type;
    private int alignType;

    // text data
    private String text;
    /**
     * Set only by the two-column append; toPrintItems turns a non-empty value into a separate
     * right-aligned item.
     */
    private String rightText;
    private boolean isBoldFont;
    private int fontSize;


    // image data
    private Bitmap bitmap;

    /**
     * Object.clone copies fields shallowly, so the clone shares the same Bitmap and String
     * references; it is used to split one text item into one item per line. Because the class
     * implements Cloneable, the catch cannot run and null is not returned in practice.
     */
    public Object clone() {
        PrinterData prn = null;
        try {
            prn = (PrinterData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return prn;
    }

    public int getAlignType() {
        return alignType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean getIsBoldFont() {
        return isBoldFont;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public String getRightText() {
        return rightText;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setIsBoldFont(boolean isBoldFont) {
        this.isBoldFont = isBoldFont;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
}
