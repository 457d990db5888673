/*
 * Carries four values, three Strings and an int state, through plain accessors; some of them are
 * final, so subclasses cannot override them.
 */
package com.brilavo.smartphonepos.model;

public class TradeErrCanModel {
    private String model;
    private String sn;
    /**
     * A primitive int, so an unset state reads as 0 rather than null.
     */
    private int state;
    private String voucherno;

    public final String getModel() {
        return model;
    }

    public String getSn() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public final String getVoucherno() {
        return voucherno;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setState(int state) {
        this.state = state;
    }

    public final void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }
}
