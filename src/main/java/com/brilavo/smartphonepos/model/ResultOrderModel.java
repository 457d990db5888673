package com.brilavo.smartphonepos.model;

/**
 * A stored cancel waiting to be sent: the encrypted cancel reply (model) and its voucher number.
 */
public class ResultOrderModel {
    private String model;
    private String voucherno;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVoucherno() {
        return voucherno;
    }

    public void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }
}
