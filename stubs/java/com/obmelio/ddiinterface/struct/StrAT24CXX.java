// Stand-in: parameter bean of the terminal driver library (com.obmelio.ddiinterface.Ddi).
package com.obmelio.ddiinterface.struct;

public class StrAT24CXX {

    private int type;
    private int addr;
    private int le;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAddr() {
        return addr;
    }

    public void setAddr(int addr) {
        this.addr = addr;
    }

    public int getLe() {
        return le;
    }

    public void setLe(int le) {
        this.le = le;
    }
}
