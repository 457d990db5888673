/*
 * Describes one printed element: text, size, style, alignment, width, line settings, a line height
 * and an optional Bitmap. Size, align, width and str are stored as Object, each with a String
 * setter and an Object setter that write the same field, so the getter hands back whatever was
 * last stored and the reader must check its type. Style and the line fields are String only.
 */
package com.brilavo.smartphonepos.model;

import android.graphics.Bitmap;

/**
 * @Description: 打印内容格式Entity
 */
public class PrintFormatData {

    /**
     * Declared as Object so either text or a boxed number fits: setSize("24") stores a String,
     * while setSize(24) autoboxes to Integer and uses the Object overload.
     */
    private Object size; 	//字体大小
    private String style; 	//字体风格
    private Object align; 	//对齐格式
    private Object width; 	//宽度
    private Object str; 	//文本
    private String type;
    private String top_line;
    private String bottom_line;
    private String font_line;
    /**
     * Starts at 0 when never set.
     */
    private int lineHeight;
    private Bitmap bmp;

    /**
     * Java chooses the overload from the argument's compile-time type, so a String argument lands
     * here and anything else in the Object version; both write the same field.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public Object getSize() {
        return size;
    }

    public void setSize(Object size) {
        this.size = size;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * The String and Object setters for align store into the same field, so the last call wins
     * whichever overload it used.
     */
    public void setAlign(String align) {
        this.align = align;
    }

    public void setAlign(Object align) {
        this.align = align;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public Object getWidth() {
        return width;
    }

    public void setWidth(Object width) {
        this.width = width;
    }

    public void setStr(String str) {
        this.str = str;
    }

    /**
     * Returns Object, so a caller must cast or test with instanceof before using the text.
     */
    public Object getStr() {
        return str;
    }

    public void setStr(Object str) {
        this.str = str;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getTop_line() {
        return top_line;
    }

    public void setTop_line(String top_line) {
        this.top_line = top_line;
    }
    public String getBottom_line() {
        return bottom_line;
    }
    public void setBottom_line(String bottom_line) {
        this.bottom_line = bottom_line;
    }
    public String getFont_line() {
        return font_line;
    }

    public void setFont_line(String font_line) {
        this.font_line = font_line;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getStyle() {
        return style;
    }

    public Object getAlign() {
        return align;
    }
}
