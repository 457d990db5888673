package com.brilavo.smartphonepos.model;

/**
 * One option of a pick list: the text shown (name), its numeric code (value) and a text key
 * (extra) that some lists filter by.
 */
public class ClsTypeModel {
    private String name;
    private int value;
    private String extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
