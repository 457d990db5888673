/*
 * Pairs a display label with the key code that EditView writes into a keyboard key and inserts
 * when it is pressed.
 */
package com.brilavo.smartphonepos.ui.keyboard;

public class KeyItem {

    private String label;
    private int code;

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }
}
