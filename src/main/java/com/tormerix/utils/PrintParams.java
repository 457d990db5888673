/*
 * Holds one print line's settings; the getters replace unset values with defaults, so callers need
 * not check for zero or null.
 */
package com.tormerix.utils;

public class PrintParams {
    private int Size;
    private boolean Bold;
    private int Position;
    private int Height;
    private String Content;
    private String ContentType = "txt";


    public int getSize() {
        // An unset size of 0 reads as 1.
        return Size==0?1:Size;
    }

    public void setSize(int size) {
        Size = size;
    }

    public boolean getBold() {
        return Bold==false?false:true;
    }

    public void setBold(boolean bold) {
        Bold = bold;
    }

    public int getPosition() {
        return Position==0?0:Position;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getHeight() {
        // An unset height of 0 reads as -1; any explicit nonzero height is returned unchanged.
        return Height==0? -1 : Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public String getContent() {
        // A null content reads as the empty string; ContentType has no such fallback and starts as
        // "txt".
        return Content==null? "" : Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }
}
