// Stand-in: parameter bean of the terminal driver library (com.obmelio.ddiinterface.Ddi).
package com.obmelio.ddiinterface.struct;

public class StrComAttr {

    private int baud;
    private int parity;
    private int databits;
    private int stopbits;

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    public int getParity() {
        return parity;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public int getDatabits() {
        return databits;
    }

    public void setDatabits(int databits) {
        this.databits = databits;
    }

    public int getStopbits() {
        return stopbits;
    }

    public void setStopbits(int stopbits) {
        this.stopbits = stopbits;
    }
}
