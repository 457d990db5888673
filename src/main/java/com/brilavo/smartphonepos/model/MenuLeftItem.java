/*
 * Holds one left-menu entry: its name, a message count and an int type.
 */
package com.brilavo.smartphonepos.model;

public class MenuLeftItem {
    private String name;
    /**
     * Defaults to 0 until set, so an item with no messages needs no setter call.
     */
    private int msgNum;
    private int type;

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final int getMsgNum() {
        return this.msgNum;
    }

    public final void setMsgNum(int value) {
        this.msgNum = value;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int value) {
        this.type = value;
    }
}
