// Stand-in: parameter bean of the terminal driver library (com.obmelio.ddiinterface.Ddi).
package com.obmelio.ddiinterface.struct;

public class StrAT88CXXVerify {

    private int type;
    private byte index;
    private int mode;
    private byte[] key;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
