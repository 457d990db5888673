/*
 * Holds one queued receipt element for rendering: its kind, text or bitmap, alignment, offset,
 * bold flag, optional font path and letter spacing. The aligned text path clones one configured
 * item per line, so fields set before cloning carry over to every copy.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.graphics.Bitmap;

public class PrintItem implements Cloneable {
    private int type;//text 0,Image 1
    private String text;
    private boolean bold;
    private int offset;
    private int align;
    private Bitmap bitmap;
    private String fontName;
    private int letterSpacing;

    public String getFontName() {
        return fontName;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getAlign() {
        // 0 left,1 right 2 center
        return align;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A shallow copy through Object.clone: field values are copied, so clones share the same
     * Bitmap and String references. The class implements Cloneable, so the exception cannot occur
     * and null is not returned.
     */
    @Override
    public Object clone() {
        PrintItem stu = null;
        try {
            stu = (PrintItem) super.clone();//Object中的clone()识别出你要复制的是哪一个对象。
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    public int getType() {
        return type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isBold() {
        return bold;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
