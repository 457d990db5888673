// Stand-in: parameter bean of the terminal driver library (com.obmelio.ddiinterface.Ddi).
package com.obmelio.ddiinterface.struct;

public class StrIs23sc1604Verify {

    private int type;
    private int mode;
    private int zone;
    private byte[] key;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
